package clientserver;

/** A result an agent sends home; the last one closes the connection. */
public class Result extends Message {
  protected boolean last;

  public Result(String text) {
    this(text, false);
  }

  public Result(String text, boolean last) {
    this.text = text;
    this.last = last;
  }

  public boolean isLast() {
    return last;
  }
}
