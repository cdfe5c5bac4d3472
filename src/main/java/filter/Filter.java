package filter;

import java.io.Serializable;

import node.IPPacket;

/**
 * Which packets an agent gets: sources, destinations, ports (TCP and UDP, source or destination)
 * and protocols, and two limits, packets and second (negative: no limit).
 */
public class Filter implements Serializable {
  protected ListOfRanges sources;
  protected ListOfRanges destinations;
  protected ListOfRanges ports;
  protected ListOfRanges protocols;
  protected int packets;
  protected int second;

  /** A limit; getNr() negative means no limit. */
  public static class Limit implements Serializable {
    protected int nr;

    public Limit(int nr) {
      this.nr = nr;
    }

    public int getNr() {
      return nr;
    }
  }

  public Filter(ListOfRanges sources, ListOfRanges destinations, ListOfRanges ports,
                ListOfRanges protocols, int packets, int second) {
    this.sources = sources;
    this.destinations = destinations;
    this.ports = ports;
    this.protocols = protocols;
    this.packets = packets;
    this.second = second;
  }

  /** Field-wise intersection; of each limit the tighter non-negative one. */
  public Filter and(Filter other) {
    return new Filter(sources.and(other.sources), destinations.and(other.destinations),
                      ports.and(other.ports), protocols.and(other.protocols),
                      tighter(packets, other.packets), tighter(second, other.second));
  }

  private static int tighter(int a, int b) {
    if (a < 0)
      return b;
    if (b < 0)
      return a;
    return Math.min(a, b);
  }

  /** True if some field is empty: no packet can match. */
  public boolean isEmpty() {
    return sources.isEmpty() || destinations.isEmpty() || ports.isEmpty() || protocols.isEmpty();
  }

  /**
   * Source, destination and protocol in range; for TCP and UDP also the source or the
   * destination port, unless the port field is All.
   */
  public boolean match(IPPacket p) {
    int proto = p.proto() & 0xff;
    if (!sources.contains(p.source()) || !destinations.contains(p.destination())
        || !protocols.contains(proto))
      return false;
    if ((proto != 6 && proto != 17) || ports instanceof All)
      return true;
    int off = p.headerLen() * 4;
    return ports.contains(p.toPositiveNumber(off, 2))
      || ports.contains(p.toPositiveNumber(off + 2, 2));
  }

  public Limit packets() {
    return new Limit(packets);
  }

  /** A tcpdump filter expression for the packets match() accepts; All fields are left out. */
  public String toTcpDumpArgs() {
    StringBuffer sb = new StringBuffer("ip");
    field(sb, "ip[12:4]", sources, 0xffffffffL);
    field(sb, "ip[16:4]", destinations, 0xffffffffL);
    field(sb, "ip[9]", protocols, 255);
    field(sb, "port", ports, 65535);
    return new String(sb);
  }

  /**
   * Appends " and (...)" with the parts of the set the field holds, the field an unsigned number
   * from 0 to max (addresses: the signed ints read as unsigned).
   */
  private static void field(StringBuffer sb, String name, ListOfRanges set, long max) {
    if (set instanceof All)
      return;
    StringBuffer t = new StringBuffer(name.equals("port") ? "not (tcp or udp)" : "");
    for (int i = 0; i < set.ranges.size(); i++) {
      int[] r = (int[]) set.ranges.elementAt(i);
      if (max <= Integer.MAX_VALUE)
        term(t, name, Math.max(r[0], 0), Math.min(r[1], max));
      else if (r[0] < 0 && r[1] >= 0) {
        term(t, name, r[0] & 0xffffffffL, max);
        term(t, name, 0, r[1]);
      } else
        term(t, name, r[0] & 0xffffffffL, r[1] & 0xffffffffL);
    }
    sb.append(" and (");
    sb.append(t.length() > 0 ? t.toString() : "not ip");
    sb.append(')');
  }

  private static void term(StringBuffer t, String name, long lo, long hi) {
    if (lo > hi)
      return;
    if (t.length() > 0)
      t.append(" or ");
    if (name.equals("port"))
      t.append(lo == hi ? "port " + lo : "portrange " + lo + "-" + hi);
    else if (lo == hi)
      t.append(name + " = " + lo);
    else
      t.append("(" + name + " >= " + lo + " and " + name + " <= " + hi + ")");
  }

  public String toString() {
    return "Filter(sources " + sources.text(true) + ", destinations " + destinations.text(true)
      + ", ports " + ports + ", protocols " + protocols + ", packets " + packets
      + ", second " + second + ")";
  }
}
