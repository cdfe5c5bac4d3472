package topology;

import utils.AddressCalculator;

/** The route to a node or user: its id and IPv4 address, the next hop's id, the hops. */
public class RouteRecord {
  public String destination;
  public int address;
  public String nextHop;
  public int hops;

  public RouteRecord(String destination, int address, String nextHop, int hops) {
    this.destination = destination;
    this.address = address;
    this.nextHop = nextHop;
    this.hops = hops;
  }

  public String toString() {
    return destination + " " + AddressCalculator.toDotted(address) + " via " + nextHop + ", "
      + hops + " hops";
  }
}
