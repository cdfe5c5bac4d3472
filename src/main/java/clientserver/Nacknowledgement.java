package clientserver;

/** The node refused an execution request; toString() is the reason. */
public class Nacknowledgement extends Message {
  public Nacknowledgement(String reason) {
    text = reason;
  }
}
