/*
 * Base class for service delivery; on a security violation it stops the accounting clock before
 * deregistering the agent with the exception text.
 */
package node;

import clientserver.Result;

public abstract class ServiceDelivery extends AgentAccounter
{
	protected void reactUponSecurityViolation(Exception e)
	{
		stopClock();
		node.registry().stopAgent(agent,new Result(
					"Node security violation:\n"+e,true));
	}
}
