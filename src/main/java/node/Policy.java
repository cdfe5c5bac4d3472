/*
 * Holds the limits and rights granted to an agent: its filters, whether an authenticated user is
 * required, the superuser flag, time to live, memory and execution-time limits, priority and
 * special services. All fields are set once in the constructor. getFirstMatchingFilter intersects
 * the request with each filter in turn and returns the first intersection that is not empty.
 */
package node;

import filter.Filter;

import java.util.Enumeration;
import java.util.Vector;

// no synchronization here: policies are read only.
public class Policy {
  /**
   * The order matters: getFirstMatchingFilter returns the result from the earliest filter whose
   * intersection with the request is not empty.
   */
  protected Vector filters;      // vector of Filter
  protected boolean mustAuth;    // must agent have authenticated user?
  protected boolean superuser;
  protected int time2live;
  protected long maxMem;         // maximal memory to use
  protected long maxExecTime;
  protected short priority;
  protected Vector services;     // special services

  public Policy(Vector filters, int time2live, long maxMem, long maxExecTime,
		short priority, boolean mustAuth, boolean superuser,
		Vector services) {
    this.filters = filters;
    this.time2live = time2live;
    this.maxMem = maxMem;
    this.maxExecTime = maxExecTime;
    this.mustAuth = mustAuth;
    this.superuser = superuser;
    this.priority = priority;
    this.services = services;

    // An empty filter list only produces a warning; such a policy then returns null for every
    // request.
    if (this.filters.size() < 1) {
      System.err.println("Warning! Policy does not define a filter!");
    }
  }

  // if any of the filters matches: return the AND of it!
  // returns null if there's no match!
  public Filter getFirstMatchingFilter(Filter request) {
    Filter retVal;
    if (request == null) {
      System.err.println("Warning: got 'null' instead of a filter request.");
      return null;
    }
    Enumeration e = filters.elements();
    while (e.hasMoreElements()) {
      // Example: with filters [A, B], if A and R is empty but B and R is not, the result is B and
      // R; if both are empty, the method returns null.
      retVal = ((Filter) e.nextElement()).and(request);
      if (! retVal.isEmpty()) {
        return retVal;
      }
    }
    return null;
  }

  public boolean mustAuthenticate() {
    return mustAuth;
  }

  public boolean isSuperUser() {
    return superuser;
  }

  public long maxExecTime() {
    return maxExecTime;
  }

  public long maxMem() {
    return maxMem;
  }

  public int time2live() {
    return time2live;
  }

  public short priority() {
    return priority;
  }

  public Vector services() {
    return services;
  }

  /**
   * Lists the filters, execution-time limit, special services and whether authentication is
   * required; memory, time to live, priority and the superuser flag are left out.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(128);
    sb.append("POLICY: \nFilters:");
    sb.append(filters.toString());
    sb.append('\n');
    sb.append("MaxExecTime: "+maxExecTime);
    sb.append('\n');
    sb.append("Special services: "+services);
    sb.append("\nauthentication is ");
    if (! mustAuth) {
      sb.append("not ");
    }
    sb.append("mandatory.");
    return new String(sb);
  }
  
}
