package node.services;

import node.ExecutionEnvironment;
import node.Node;

/**
 * Instances in the database are prototypes; newServiceHandlerFor makes the per-agent copies that
 * do the work.
 */
public abstract class ServiceHandler {
  protected int type;
  protected ServiceList serviceList;
  
  public int type() {
    return type;
  }
  
  /** Creates a new version of the request handler, possibly needing individual ExecutionEnvironments. */
  abstract ServiceHandler newServiceHandlerFor(ExecutionEnvironment env, Node n);
  
  // inner link to list, for read pointer changes
  void setListPointer(ServiceList l) {
    // Lets a handler reach other entries of its agent's list, e.g. ChangeChannel finding
    // HomeChannel.
    serviceList = l;
  }
  
  // Iff the request for usage was successfull returns true.
  abstract boolean startService(Service request);
  
  // just the cleanup
  abstract void stopService();
}
