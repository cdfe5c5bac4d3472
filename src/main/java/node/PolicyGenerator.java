/*
 * Subclasses supply the filter vector for a profile; getPolicyFor combines it with the limits that
 * init copies from the node configuration and with the profile's services. If init has not run,
 * the time to live, memory and execution-time limits are still 0. isSuper starts as true, while
 * mustAuth and priority keep their defaults unless a subclass sets them.
 */
package node;

import java.io.Serializable;
import java.util.Vector;

public abstract class PolicyGenerator implements Serializable {
  protected boolean isSuper=true;
  protected boolean mustAuth;
  protected int time2live;
  protected long maxMem;
  protected long execTime;
  /**
   * Transient, so it is not serialized; after deserialization it stays null until init is called
   * again.
   */
  protected transient Node node;
  protected short priority;

  public Policy getPolicyFor(Profile profile) {
    Vector filters = createFilterVector(profile);
    return new Policy(filters, time2live, maxMem, execTime, priority,
                      mustAuth, isSuper, profile.services());
  }

  protected abstract Vector createFilterVector(Profile profile);
  
  // takes the default limits from the node's configuration:
  protected void init(Node node) {
    this.node = node;
    time2live = node.TIME_TO_LIVE();
    maxMem = node.MAX_MEM();
    execTime = node.MAX_EXEC_TIME();
  }

}
