/*
 * Answers a location request: startService copies the incoming Service, replaces its arguments
 * with the node's id, organisation and name in that order, and queues the copy for delivery,
 * always reporting success.
 */
package node.services;

import java.util.Vector;

import node.ExecutionEnvironment;
import node.Node;

public class WhereAmIhandler extends DeliveringServiceHandler {

  ServiceHandler newServiceHandlerFor(ExecutionEnvironment exec_env, Node node) {
    return new WhereAmIhandler(node, exec_env, type);
  }

  WhereAmIhandler(int type) {
    this.type = type;
  }

  WhereAmIhandler(Node node, ExecutionEnvironment exec_env, int type) {
    initDelivery(node, exec_env, type);
  }

  //-------------
  //METHODS
  //-------------

  boolean startService(Service service) {

    Service servicetodeliver = new Service(service);

    //this is configured for the reply...
    Vector info = new Vector(3);
    info.addElement(node_.NODE_ID());
    info.addElement(node_.ORGANISATION());
    info.addElement(node_.NAME());
    servicetodeliver.setArgs(info);

    // The reply travels through the delivery queue; the caller only gets true.
    deliveryQueue.put(servicetodeliver);

    return true;
  }

  /**
   * Empty because no thread or state is kept between requests.
   */
  void stopService() {}
}
