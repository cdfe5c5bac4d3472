/*
 * Privileged service that stops the whole node. The copy made by newServiceHandlerFor keeps the
 * node and the agent's environment. startService calls stopNode only when that environment's
 * policy is a super user and returns false otherwise.
 */
package node.services;

import node.ExecutionEnvironment;
import node.Node;

/**
  * Stops the node. 
  */
public class NodeStopHandler extends ServiceHandler  {

  protected Node node;
  protected ExecutionEnvironment ev;

  ServiceHandler newServiceHandlerFor(ExecutionEnvironment env, Node n) {
    NodeStopHandler handler = new NodeStopHandler(type);
    handler.node = n;
    handler.ev = env;
    return handler;
  }

  NodeStopHandler(int type) {
    this.type = type;
  }

  boolean startService(Service request) {

    if (!ev.policy().isSuperUser())
      return false;

    node.stopNode();
    return true;
  }

  void stopService() {;}
}
