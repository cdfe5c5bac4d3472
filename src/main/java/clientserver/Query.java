package clientserver;

/** A user's question to the node; the type selects it (see QueryHandler). */
public class Query extends Message {
  protected int type;

  public Query(int type) {
    this.type = type;
    text = "Query " + type;
  }

  public int getType() {
    return type;
  }
}
