package node;

import capsule.Agent;

import clientserver.Result;

import java.util.Hashtable;
import java.util.Vector;

import node.services.Service;
import node.services.ServiceConsts;
import node.services.ServiceList;

import utils.ObjectQueue;

public class ServiceChannelV1 extends  ServiceChannel
{
	protected ServiceList serviceList=new ServiceList(new Hashtable());
	protected boolean once=false, stopping=false;
	protected Result finalMessage;

	public ServiceChannelV1(Agent agent, Node node)
	{
		init(node,agent);
		queue=new ObjectQueue(node.Q_LEN());
	}

	/** This should only be called by the host environment. It is called
	* after the init(node,agent). It passes the
	* services to be loaded into this ServiceChannel.
	*/
	void initServiceList(Vector names, ExecutionEnvironment ee)
	{
		serviceList=node.nodeServices().services(names,node,ee);
	}
	
	/** This is the client side of a ServiceChannel. All new tasks are
	* requested via this method.
	*/
	public void request(Service serv)
	{
		queue.put(serv);
	}

	void finalMessage(Result finalMessage)
	{
		this.finalMessage=finalMessage;
	}
	
	public void run()
	{
		//check, whether it runs
		if(once)
			return;
		//so it runs for the first time
		once=true; 

		//loop to react on service requests from agent
		while(!stopping)
			handleService(getNext());

		//empty queue after stopped
		emptyQueue();

		//handle result
		handleFinalMessage();
		
		//clean up the service handlers
		serviceList.stopAllHandlers();
		System.out.println("Service Channel closed");
	}

	protected void handleFinalMessage()
	{
		System.out.println("Final message: "+finalMessage);

		if(finalMessage!=null)
			handleService(new Service(ServiceConsts.SEND(),finalMessage));
	}
	
	synchronized void stop(boolean informRegistry)
	{
		this.informRegistry=informRegistry;
		stopping=true;
		//wake up the run loop if it waits on an empty queue
		if((Thread.currentThread()!=myThread)&&queue.empty())
		queue.put(new Service(ServiceConsts.STOP_ME(),null));
	}

	protected void emptyQueue()
	{
		int n=queue.used();
		for(int i=0;i<n;i++)
			getNext();
		System.out.println("ServiceChannels throws "+n+" requests away.");
	}

	protected void handleService(Service service)
	{
		//a stop request
		if(service.type()==ServiceConsts.STOP_ME())
		{
			if(stopping)
				return;
			//inform the registry so that it calls stop
			//so all handlers are cleaned up
			node.registry().stopAgent(agent,null);
			return;
		}
		// The clock brackets only the service itself, so just that time is charged to the agent.
		startClock();
		boolean result=serviceList.startService(service);
		stopClock();
		if(result||stopping)
		{
			return;
		}
		// A failed service stops the agent unless it is already stopping. Setting stopping
		// afterwards ends the loop.
		node.registry().stopAgent(agent,new Result(
					"Agent stopped because:\n Service failed: "+service));
		stopping=true;
	}

	protected Service getNext()
	{
		return(Service)queue.get();
	}
}
