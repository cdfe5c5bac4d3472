package clientserver;

/** A Result that only marks the end of a result queue. */
public class DummyResult extends Result {
  public DummyResult() {
    super("");
  }
}
