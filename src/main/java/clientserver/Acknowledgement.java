package clientserver;

/** The node accepted an execution request. */
public class Acknowledgement extends Message {
  public Acknowledgement() {
    text = "Acknowledgement";
  }
}
