package node;

import java.util.Vector;

import node.services.Service;

/**
 * Agents submit work through request. initServiceList is package-private, so only the node package
 * loads services.
 */
public abstract class ServiceChannel extends AgentAccounter
{
	//to load the services
	abstract void initServiceList(Vector serviceNames, ExecutionEnvironment ee);

	/** This is the client side of a ServiceChannel. All new tasks are
	* requested via this method.
	*/
	public abstract void request(Service service);
}
