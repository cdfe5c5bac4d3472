package topology;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The neighbor graph, read from a file with a line per node: `id neighborId neighborId ...`;
 * '#' comments and blank lines ignored. Links are taken as given: a link both ways is listed on
 * both nodes' lines.
 */
public class NeighborLookupTable {
  protected Hashtable neighbors = new Hashtable();

  /** An unreadable file prints an error and leaves the table empty. */
  public NeighborLookupTable(String fileName) {
    try {
      BufferedReader in = new BufferedReader(new FileReader(fileName));
      String line;
      while ((line = in.readLine()) != null) {
        StringTokenizer st = new StringTokenizer(line);
        if (!st.hasMoreTokens() || line.trim().startsWith("#"))
          continue;
        String id = st.nextToken();
        Vector v = new Vector();
        while (st.hasMoreTokens())
          v.addElement(st.nextToken());
        neighbors.put(id, v);
      }
      in.close();
    } catch (IOException e) {
      System.err.println("Cannot read the neighbor lookup table " + fileName + ": " + e);
    }
  }

  /** The neighbors of id; none for an id without a line. */
  public NeighborRecord allNeighborsOf(String id) {
    Vector v = (Vector) neighbors.get(id);
    return new NeighborRecord(v == null ? new Vector() : v);
  }
}
