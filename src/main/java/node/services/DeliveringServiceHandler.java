package node.services;

import node.ExecutionEnvironment;
import node.Node;

import utils.ObjectQueue;

/** Base class for service handlers that deliver results onto the agent's delivery queue. */

public abstract class DeliveringServiceHandler extends ServiceHandler {
  
  protected ObjectQueue deliveryQueue;
  protected Node node_;

  protected void initDelivery(Node node, ExecutionEnvironment ev, int type) {
    node_ = node;
    deliveryQueue = ev.serviceDelivery().getQueue();
    this.type = type;
  }
}
