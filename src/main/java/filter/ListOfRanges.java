package filter;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

import utils.AddressCalculator;

/**
 * A set of int ranges [lo,hi]: addresses (as IPPacket.source() gives them), ports or protocol
 * numbers. Ranges compare as signed ints. A set is not changed once it is built.
 */
public class ListOfRanges implements Serializable {
  protected Vector ranges = new Vector(); // of int[] {lo, hi} with lo <= hi

  protected ListOfRanges() {
  }

  public ListOfRanges(int v) {
    this(v, v);
  }

  /** Empty if lo > hi. */
  public ListOfRanges(int lo, int hi) {
    add(lo, hi);
  }

  protected void add(int lo, int hi) {
    if (lo <= hi)
      ranges.addElement(new int[] {lo, hi});
  }

  /** The intersection. */
  public ListOfRanges and(ListOfRanges other) {
    if (other instanceof All)
      return this;
    ListOfRanges result = new ListOfRanges();
    for (int i = 0; i < ranges.size(); i++) {
      int[] a = (int[]) ranges.elementAt(i);
      for (int j = 0; j < other.ranges.size(); j++) {
        int[] b = (int[]) other.ranges.elementAt(j);
        result.add(Math.max(a[0], b[0]), Math.min(a[1], b[1]));
      }
    }
    return result;
  }

  public boolean isEmpty() {
    return ranges.isEmpty();
  }

  public boolean contains(int v) {
    for (int i = 0; i < ranges.size(); i++) {
      int[] r = (int[]) ranges.elementAt(i);
      if (r[0] <= v && v <= r[1])
        return true;
    }
    return false;
  }

  /** The text form parse() reads, with the values as ints. */
  public String toString() {
    return text(false);
  }

  /** The text form parse() reads; dotted: the values as dotted IPv4 addresses. */
  String text(boolean dotted) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < ranges.size(); i++) {
      int[] r = (int[]) ranges.elementAt(i);
      if (i > 0)
        sb.append(',');
      sb.append(dotted ? AddressCalculator.toDotted(r[0]) : String.valueOf(r[0]));
      if (r[1] != r[0]) {
        sb.append('-');
        sb.append(dotted ? AddressCalculator.toDotted(r[1]) : String.valueOf(r[1]));
      }
    }
    return new String(sb);
  }

  /**
   * Reads comma separated items, each a dotted IPv4 address or an int (signed or unsigned 32-bit),
   * or a range lo-hi of them; "*" is All. A range in order only as unsigned numbers (e.g.
   * 10.0.0.0-200.0.0.0) is kept as the two signed ranges it covers.
   */
  public static ListOfRanges parse(String text) {
    ListOfRanges list = new ListOfRanges();
    StringTokenizer st = new StringTokenizer(text, ",");
    while (st.hasMoreTokens()) {
      String item = st.nextToken().trim();
      if (item.equals("*"))
        return new All();
      int dash = item.indexOf('-', 1);
      int lo = number(dash < 0 ? item : item.substring(0, dash));
      int hi = dash < 0 ? lo : number(item.substring(dash + 1));
      if (lo > hi && lo >= 0 && hi < 0) {
        list.add(lo, Integer.MAX_VALUE);
        list.add(Integer.MIN_VALUE, hi);
      } else
        list.add(lo, hi);
    }
    return list;
  }

  private static int number(String s) {
    s = s.trim();
    if (s.indexOf('.') >= 0)
      return AddressCalculator.parseIPaddress(s);
    return (int) Long.parseLong(s);
  }
}
