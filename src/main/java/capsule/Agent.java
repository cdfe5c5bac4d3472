package capsule;

import java.io.Serializable;
import java.util.Vector;

import node.IPPacket;
import node.ServiceChannel;
import node.services.Service;

/**
 * Base class of a user's agent: its main class extends Agent. The node makes it with
 * newInstance(), hands it its ServiceChannel, calls init once and then gives it the packets
 * its filter matches. An agent asks for a service with serviceChannel.request(new Service(type, args));
 * the replies of services arrive at handleService.
 */
public abstract class Agent implements Serializable {

  /** transient: the node serializes the agent to measure its size while the agent runs */
  protected transient ServiceChannel serviceChannel;

  public void putServiceChannel(ServiceChannel serviceChannel) {
    this.serviceChannel = serviceChannel;
  }

  /** @return false if the agent cannot run with these values */
  public abstract boolean init(Vector initValues);

  public abstract void handlePacket(IPPacket packet);

  /** called instead of handlePacket while the packet queue is filled up to the critical length */
  public abstract void emergencyHandle(IPPacket packet);

  public abstract void stop();

  public abstract void handleService(Service service);
}
