package clientserver;

import java.io.Serializable;

/**
 * Base of everything a ProtocolObject carries. Text messages keep their text here and
 * show it in toString().
 */
public class Message implements Serializable {
  protected String text = "";

  public String toString() {
    return text;
  }
}
