package clientserver;

/** An error; toString() is its text. */
public class ErrorMessage extends Message {
  public ErrorMessage(String text) {
    this.text = text;
  }
}
