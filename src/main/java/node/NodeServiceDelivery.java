/*
 * Runs an agent's service loop. Each round starts the clock, takes the next Service from a queue
 * sized by Q_LEN, hands it to the agent, then stops the clock.
 */
package node;

import capsule.Agent;

import node.services.Service;

import utils.ObjectQueue;

public class NodeServiceDelivery extends ServiceDelivery {

    public NodeServiceDelivery(Agent agent, Node node) {
	init(node, agent);
	queue = new ObjectQueue(node.Q_LEN());
    }

    public void run() {
	Service service;
	try {
	    // The loop has no exit of its own; it ends only when a SecurityException or a
	    // NoClassDefFoundError is caught, and both go to reactUponSecurityViolation.
	    while (true) {
		startClock();
		service = (Service) queue.get();
		agent.handleService(service);
		stopClock();
	    }
	} catch (SecurityException se) {
	    reactUponSecurityViolation(se);
	} catch (NoClassDefFoundError ne) {
	    System.err.println("-->No CLASS def found (in AgentWrapper): "+ne);
	    reactUponSecurityViolation(
                                  new Exception("Class loader security error."));
	}
    }

}
