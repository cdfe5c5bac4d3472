package topology;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * All nodes and users, read from a file with a record a line: `id dnsName port organisation
 * user|node`; '#' comments and blank lines ignored.
 */
public class NodeLookupTable {
  protected Hashtable records = new Hashtable();

  /** An unreadable file or a bad line prints an error; the table keeps the lines before it. */
  public NodeLookupTable(String fileName) {
    try {
      BufferedReader in = new BufferedReader(new FileReader(fileName));
      String line;
      while ((line = in.readLine()) != null) {
        StringTokenizer st = new StringTokenizer(line);
        if (!st.hasMoreTokens() || line.trim().startsWith("#"))
          continue;
        NodeRecord r = new NodeRecord(st.nextToken(), st.nextToken(),
                                      Integer.parseInt(st.nextToken()), st.nextToken(),
                                      st.nextToken().equals("user"));
        records.put(r.id, r);
      }
      in.close();
    } catch (Exception e) {
      System.err.println("Cannot read the node lookup table " + fileName + ": " + e);
    }
  }

  /** null if the id is unknown. */
  public NodeRecord recordOf(String id) {
    return (NodeRecord) records.get(id);
  }

  public Vector recordsOf(Vector ids) {
    Vector v = new Vector(ids.size());
    Enumeration e = ids.elements();
    while (e.hasMoreElements())
      v.addElement(recordOf((String) e.nextElement()));
    return v;
  }

  /** The given neighbors that are users. */
  public NeighborRecord directUsers(NeighborRecord neighbors) {
    return select(neighbors, true);
  }

  /** The given neighbors that are nodes. */
  public NeighborRecord neighborNodes(NeighborRecord neighbors) {
    return select(neighbors, false);
  }

  protected NeighborRecord select(NeighborRecord neighbors, boolean users) {
    Vector v = new Vector();
    Enumeration e = neighbors.neighbors.elements();
    while (e.hasMoreElements()) {
      NodeRecord r = recordOf((String) e.nextElement());
      if (r != null && r.isUser == users)
        v.addElement(r.id);
    }
    return new NeighborRecord(v);
  }
}
