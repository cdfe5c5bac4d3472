package utils;

import java.io.File;

/** Turns the String values of a config file into the types the node's getters return. */
public class PrimitiveTypeParser {

  /** @return the path ending with File.separator; "" stays "" */
  public String toPath(String s) {
    s = s.trim();
    if (s.length() == 0 || s.endsWith(File.separator))
      return s;
    return s + File.separator;
  }

  /** @return true for "true" in any case, false otherwise */
  public boolean toBoolean(String s) {
    return s.trim().equalsIgnoreCase("true");
  }

  /** @return the host name; "" stays "" */
  public String toDNS(String s) {
    return s.trim();
  }

  public int toInt(String s) {
    return Integer.parseInt(s.trim());
  }

  public int toPort(String s) {
    return Integer.parseInt(s.trim());
  }

  public long toLong(String s) {
    return Long.parseLong(s.trim());
  }

  public double toDouble(String s) {
    return Double.parseDouble(s.trim());
  }
}
