/*
 * Holds every part of one installed agent, namely its wrapper, receiver, service channel, node
 * service delivery and protocol sender, together with owner, ID, hop count, filter and policy.
 * start launches each runnable part on a new thread and hands that thread to the part. dispose
 * sends the final result and then stops every part. sameAgent identifies an agent by owner and ID.
 */
package node;

import capsule.Agent;

import clientserver.Result;
import clientserver.ServerPOSenderReceiver;

import filter.Filter;

/**
 * Contains all objects the agent needs to run on this host
 */
public class ExecutionEnvironment {
    
    //Name and ID tell where the agent has his home
    protected String owner;
    protected int agentID;
    protected Agent agent;
    //number of hops this agent may still travel over other nodes
    protected int hopCount;
    //Policy coordinating the agent interaction with this environment
    protected Policy policy;	
    protected Filter filter;
    
    //All those object make an agent complete
    protected ServiceChannel serviceChannel;
    protected AgentWrapper agentwrapper;
    protected NodeServiceDelivery nsDelivery;
    protected Receiver receiver;
    protected ServerPOSenderReceiver posr;
    
    public ExecutionEnvironment(String owner, 
				int agentID, 
				Agent agent, 
				int hopCount, 
				Filter filter,
                                ServiceChannel serviceChannel, 
				AgentWrapper agentwrapper, 
				NodeServiceDelivery nsDelivery, 
				Receiver receiver, 
				ServerPOSenderReceiver posr,
				Policy policy) {
	
	this.owner = owner;
	this.agentID = agentID;	
	this.agent = agent;
	this.hopCount = hopCount;
	this.filter = filter;
	this.serviceChannel = serviceChannel;
	this.agentwrapper = agentwrapper;
	this.nsDelivery = nsDelivery;
	this.receiver = receiver;
	this.posr = posr;
	this.policy = policy;
    }
    
    public void start(T_Configurator configurator) {
	/*							
		Start all components as separated threads
	*/	
      
	Thread serviceThread = new Thread(serviceChannel);
	serviceThread.start();
	serviceChannel.setThread(serviceThread);
        
        Thread deliveryThread = new Thread(nsDelivery);
        nsDelivery.setThread(deliveryThread);
        deliveryThread.start();
        
	Thread agentThread = new Thread(agentwrapper);
	agentwrapper.setThread(agentThread);
	agentThread.start();	
	
	Thread receiverThread = new Thread(receiver);
	receiver.setThread(receiverThread);	
	// vrConnect runs on the calling thread and returns before the receiver thread starts.
	configurator.vrConnect(); 
	receiverThread.start();	
    }  
    public void dispose(Result result) {		
      ((ServiceChannelV1)serviceChannel).finalMessage(result);//just start the sending of Messages  
      // Components stop in the order receiver, agent wrapper, node service delivery, service
      // channel, and each is passed false.
      receiver.stop(false);
      agentwrapper.stop(false);
      nsDelivery.stop(false);
      serviceChannel.stop(false);
    }

  public String owner() {
    return owner;
  }

  public Agent agent() {
    return agent;
  }

  public int agentID() {
    return agentID;
  }
 
  public int hopCount() {
    return hopCount;
  }  

  public Filter filter() {
    return filter;
  }

  public ServiceChannel serviceChannel() {
    return serviceChannel;
  }

  public NodeServiceDelivery serviceDelivery() {
    return nsDelivery;
  }  
  
  public AgentWrapper agentWrapper() {
    return agentwrapper;
  }

  public Receiver receiver() {
    return receiver;
  }
  
  public ServerPOSenderReceiver posr() {
    return posr;
  }
 
  public Policy policy() {
    return policy;
  }
  
  /**
   * Identity is owner plus agent ID only: two environments with owner "x" and ID 7 match even if
   * their agents or filters differ.
   */
  public boolean sameAgent(ExecutionEnvironment ee) {
    if(this.owner.equals(ee.owner) &&
       this.agentID==ee.agentID)
      return true;
    return false;
  }
  
  /**
   * Reads agent and filter directly, so both must be non-null.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Execution environment for agent:\n");
    sb.append(this.agent.getClass().toString());
    sb.append(" of: ");
    sb.append(owner);
    sb.append("\nwith filter: ");
    sb.append(filter.toString());
    return new String(sb);
  }
}
