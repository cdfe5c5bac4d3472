/*
 * Handler for the agent's self-stop service; its copies keep only the type, startService reports
 * failure and stopService does nothing.
 */
package node.services;

import node.ExecutionEnvironment;
import node.Node;

/**
  * Stops the agent. 
  */
public class AgentStopHandler extends ServiceHandler  {

  ServiceHandler newServiceHandlerFor(ExecutionEnvironment ev, Node node) {
      return new AgentStopHandler(type);
  }

  AgentStopHandler(int type) {
    this.type = type;
  }

  boolean startService(Service request) {
    return false;      
  }

  void stopService() {;}
}
