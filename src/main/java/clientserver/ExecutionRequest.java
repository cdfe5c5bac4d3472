package clientserver;

import filter.Filter;

import java.io.Serializable;
import java.util.Vector;

/**
 * A user's request to run an agent: its id, filter, init values and classes
 * (the first class name is the agent's main class).
 */
public class ExecutionRequest extends Message {
  public int ID;
  public Filter filter;
  public Vector initValues = new Vector();
  public Forwarding forwarding = new Forwarding(0);
  public Vector classNames = new Vector();
  /** ByteArray objects, one per class name */
  public Vector classes = new Vector();

  /** How far the agent may still travel. */
  public static class Forwarding implements Serializable {
    protected int hopCount;

    public Forwarding(int hopCount) {
      this.hopCount = hopCount;
    }

    public int getHopCount() {
      return hopCount;
    }
  }

  public String toString() {
    return "ExecutionRequest " + ID + " for " + classNames;
  }
}
