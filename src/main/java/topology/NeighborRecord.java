package topology;

import java.util.Enumeration;
import java.util.Vector;

/** The ids (Strings) of some node's neighbors. */
public class NeighborRecord {
  protected Vector neighbors;

  public NeighborRecord(Vector neighbors) {
    this.neighbors = neighbors;
  }

  /** The ids separated by blanks. */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    Enumeration e = neighbors.elements();
    while (e.hasMoreElements()) {
      sb.append(e.nextElement());
      if (e.hasMoreElements())
        sb.append(' ');
    }
    return new String(sb);
  }
}
