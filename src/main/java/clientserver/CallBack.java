package clientserver;

import topology.NodeRecord;

/** Tells a new receiver which agent and node will send it results from now on. */
public class CallBack extends Message {
  public int agentID;
  public int hopCount;
  public NodeRecord node;

  public CallBack(int agentID, int hopCount, NodeRecord node) {
    this.agentID = agentID;
    this.hopCount = hopCount;
    this.node = node;
    text = "CallBack for agent " + agentID + " from node " + node.id;
  }
}
