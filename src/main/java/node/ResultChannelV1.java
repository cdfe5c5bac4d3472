package node;

import capsule.Agent;

import clientserver.DummyResult;
import clientserver.ProtocolObject;
import clientserver.Result;
import clientserver.ServerPOSenderReceiver;

import utils.ObjectQueue;

/** Version that uses a ServerPOSenderReceiver to report Results back
*/
public class ResultChannelV1 extends ResultChannel
{
	protected ServerPOSenderReceiver posr;
	protected ObjectQueue queue;
	protected boolean stop=false, once=false, comBroken=false;
	protected boolean informRegistry=true;

	/** Constructor.
	* @param agent The owner agent (for EnvironmentComponent)
	* @param node the host node (for EnvironmentComponent)
	* @param posr The sender that sends the ProtocolObjects
	* back to the application program.
	*/
	public ResultChannelV1(Agent agent, Node node, ServerPOSenderReceiver posr)
	{
		init(node,agent);
		this.posr=posr;
		queue=new ObjectQueue(node.Q_LEN());
	}

	/** This is the interface for the agent. All messages are queued
	* and sent by the run loop.
	* @param res The result object to be sent
	*/
	public void send(Result res)
	{
		queue.put(res);
	}

	/**If the communication line is broken (e. g. not possible, or not up
	*anymore)
	*/
	public boolean connectionBroken()
	{
		return comBroken;
	}

	/** This does the same as : send(new Result(s, flag));
	* @param s - The human-readable report string
	* @param flag The flag handed to the Result.
	*/
	public void send(String s, boolean flag)
	{
		send(new Result(s, flag));
	}


	synchronized void stop(boolean informRegistry)
	{
		this.informRegistry=informRegistry;
		stop=true;
	}

	ObjectQueue getQueue()
	{
		return queue;
	}

	public void run()
	{
		//check, whether it runs
		if(once)
			return;
		once=true;
		Result res=null;
		while(true)
		{
			res=getNext();
			// stop is tested after a result has been taken, so that result goes to sendRest
			// instead of being dropped.
			if(stop)
			{	
				sendRest(res);
				break;
			}
			if(!posr.send(composeProtoObj(res)))
			{
				System.err.println("ResultChannel: Sending failed for result: "+res);
				// A failed send ends the loop. With informRegistry still true, the agent is then
				// stopped.
				comBroken=true;
				break;
			}
		}
		if(informRegistry)
			node.registry().stopAgent(agent, new Result("Agent stopped because:\n"+
			"connection to home application is broken."));
		System.out.println("Result Channel closed");
	}

	/**
	 * Sends the result already taken plus queued ones, n in all, where n is the queue size at
	 * entry. With n=3 it sends res and two queued results, and the third queued item is fetched
	 * but not sent; it should be a DummyResult.
	 */
	protected void sendRest(Result res)
	{
		//fetch rest
		int n=queue.used();
		int i=1;
		for(;i<=n;i++)
		{
			if(!posr.send(composeProtoObj(res)))
			{
				System.err.println("ResultChannel: Couldn't send the last "+(n-i)+" Results!");
				break;
			}
			res=getNext();
		}
		if(!(res instanceof DummyResult))
			System.err.println("ResultChannel: Last result is not a dummy as expected but: "+res);
	}
	
	protected Result getNext()
	{
		return(Result)queue.get();
	}

	protected ProtocolObject composeProtoObj(Result res)
	{
		return new ProtocolObject(node.NODE_ID(),(byte)0,(byte)5,res);
	}

}
