package clientserver;

/** The node's answer to a Query. */
public class QueryResult extends Message {
  public QueryResult(String text) {
    this.text = text;
  }
}
