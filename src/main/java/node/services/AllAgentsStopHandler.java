/*
 * Privileged service that kills every agent in the node registry. newServiceHandlerFor gives each
 * copy the registry and the agent's policy. startService does nothing and returns false unless
 * that policy is a super user.
 */
package node.services;

import node.ExecutionEnvironment;
import node.Node;
import node.Policy;
import node.Registry;

/**
  * Stops all agents. 
  */
public class AllAgentsStopHandler extends ServiceHandler  {

  protected Registry registry;
  protected Policy policy;

  ServiceHandler newServiceHandlerFor(ExecutionEnvironment ev, Node node) {
    AllAgentsStopHandler handler = new AllAgentsStopHandler(type);
    handler.registry = node.registry();
    handler.policy = ev.policy();
    return handler;
  }

  AllAgentsStopHandler(int type) {
    this.type = type;
  }

  boolean startService(Service request) {
    if (!policy.isSuperUser())
      return false;

    registry.killAllAgents();
    return true;
  }

  void stopService() {}
}
