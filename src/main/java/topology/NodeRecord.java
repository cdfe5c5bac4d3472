/*
 * Serializable holder for one lookup-table entry, with public mutable fields that the constructor
 * fills one to one.
 */
package topology;

import java.io.Serializable;

/** A node or user of the node lookup table. */
public class NodeRecord implements Serializable {
  public String id;
  public String dnsName;
  public int port;
  public String organisation;
  /**
   * True marks the entry as a user rather than a node.
   */
  public boolean isUser;

  public NodeRecord(String id, String dnsName, int port, String organisation, boolean isUser) {
    this.id = id;
    this.dnsName = dnsName;
    this.port = port;
    this.organisation = organisation;
    this.isUser = isUser;
  }
}
