package utils;

import java.util.StringTokenizer;

/** Conversions between byte fields, ints and dotted IPv4 addresses. */
public class AddressCalculator {

  /** Reads len bytes from off in network order (the first byte is the highest). */
  public static int toInt(byte[] b, int off, int len) {
    int ret = 0;
    for (int i = off; i < off + len; i++)
      ret = (ret << 8) | (b[i] & 0xFF);
    return ret;
  }

  /** Reads len bytes from off in reverse order: the big end is the last byte. */
  public static int toBigEndInt(byte[] b, int off, int len) {
    int ret = 0;
    for (int i = off + len - 1; i >= off; i--)
      ret = (ret << 8) | (b[i] & 0xFF);
    return ret;
  }

  /** "a.b.c.d" -> a<<24|b<<16|c<<8|d */
  public static int parseIPaddress(String dotted) {
    StringTokenizer st = new StringTokenizer(dotted.trim(), ".");
    int ret = 0;
    for (int i = 0; i < 4; i++)
      ret = (ret << 8) | Integer.parseInt(st.nextToken());
    return ret;
  }

  /** The inverse of parseIPaddress. */
  public static String toDotted(int address) {
    StringBuffer sb = new StringBuffer();
    for (int shift = 24; shift >= 0; shift -= 8) {
      sb.append((address >>> shift) & 0xFF);
      if (shift > 0)
        sb.append('.');
    }
    return sb.toString();
  }
}
