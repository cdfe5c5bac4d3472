package topology;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import node.Node;

import utils.AddressCalculator;

/**
 * Shortest routes in hops from this node (NODE_ID) to every node and user reachable over the
 * neighbor graph, found breadth first; keyed by the destination's IPv4 address (its dnsName
 * resolved).
 */
public class RoutingTable {
  protected Hashtable routes = new Hashtable();   // Integer address -> RouteRecord
  protected Vector inOrder = new Vector();        // the routes, nearest first

  public RoutingTable(Node node, NeighborLookupTable neighborLookup,
                      NodeLookupTable nodeLookup) {
    String me = node.NODE_ID();
    Hashtable seen = new Hashtable();
    seen.put(me, me);
    Vector queue = new Vector();
    queue.addElement(new RouteRecord(me, 0, null, 0));
    for (int i = 0; i < queue.size(); i++) {
      RouteRecord from = (RouteRecord) queue.elementAt(i);
      Enumeration e = neighborLookup.allNeighborsOf(from.destination).neighbors.elements();
      while (e.hasMoreElements()) {
        String id = (String) e.nextElement();
        if (seen.put(id, id) != null)
          continue;
        RouteRecord r = new RouteRecord(id, 0, from.hops == 0 ? id : from.nextHop,
                                        from.hops + 1);
        queue.addElement(r);
        NodeRecord rec = nodeLookup.recordOf(id);
        try {
          r.address = AddressCalculator.parseIPaddress(
                        InetAddress.getByName(rec.dnsName).getHostAddress());
          routes.put(Integer.valueOf(r.address), r);
          inOrder.addElement(r);
        } catch (Exception ex) {
          System.err.println("No route to " + id + ": address unknown (" + ex + ")");
        }
      }
    }
  }

  /** The route to the node or user at this IPv4 address, null if there is none. */
  public RouteRecord routingFor(int destination) {
    return (RouteRecord) routes.get(Integer.valueOf(destination));
  }

  /** Every route, a line each. */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    Enumeration e = inOrder.elements();
    while (e.hasMoreElements())
      sb.append('\n').append(e.nextElement());
    return new String(sb);
  }
}
