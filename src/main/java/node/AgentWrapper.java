package node;

import capsule.Agent;

import filter.Filter;

import java.util.Vector;

import node.services.Service;
import node.services.ServiceConsts;

import utils.ObjectQueue;

/**
 * Arranges that packets matching the filter are received by the right agentcode.
 * Runs as independent thread... after hand over to agent the packet cannot
 * be reused. <br>
 *Uses Filter to have a way
 *of checking, if that packet fits to the allowed filter. <br>
 * Statistics: As long as the queue length limit is not reached the agent handles the packet, else
 *the agent makes an emergency handling. This data is aggregated in the RessourceUsage object. <br>
 * (a) wait for packet<br>
 * (b) examine, if packet matches <br>
 * if packet matches:<br>
 * (c) give packet to agent<br>
 * (d) redo from a unless counter ran out.
 */
public class AgentWrapper extends ServiceDelivery {
    
  //number of packets taken from the queue before terminating, negative: unlimited
  protected int nrOfPackets;
  
  protected ServiceChannel reply;
  
  protected Vector initVals;
  
  //queue fill level from which the agent handles packets in emergency mode
  protected int criticalQlen;
  
  //for matching the packets
  protected Filter filter;
  
  public AgentWrapper(Agent agent, Vector initVals, ObjectQueue queue,
                      Filter filter, ServiceChannel reply, Node node) {
    init(node, agent,queue);
    this.initVals = initVals;
    nrOfPackets = filter.packets().getNr();
    this.reply = reply;
    criticalQlen = node.CRITICAL_Q_LEN();  
    this.filter = filter;
  }
  
  public void run() { 
    IPPacket packet;
    try{
      startClock();//start meassure ressource usage
      agent.putServiceChannel(reply);     
      if(agent.init(initVals)) {      
        stopClock();//accounting of cpu time per hand over        
	      for(int i = 0; nrOfPackets<0 || i < nrOfPackets; i++) {        
            //WAIT FOR DATA to get here
            packet = (IPPacket)queue.get();            
            if(filter.match(packet)) {
              startClock();//accounting           
		      //if queue filled up to the critical length -> emergencyHandle
              if(queue.used()>=criticalQlen) {
                  agent.emergencyHandle(packet);
                  usage.incEmergencyHandle();
              }
              else {
                  agent.handlePacket(packet);//normal operation
                  usage.incHandledPackets();                
              }
              stopClock();
            }
	    //end of loop if dataAmount enough, restart loop otherwise... 
        }
        startClock();//accounting before & after stopping 
        agent.stop();
        stopClock();
      }
      else {
        System.err.println("Initialisation with:\n"+initVals+"\nFAILED.");
      }
    } 
    catch(SecurityException s) {
      reactUponSecurityViolation(s);
    }
    catch(NoClassDefFoundError ncdfe) {
      System.err.println("-->No CLASS def found (in AgentWrapper): "+ncdfe);
      reactUponSecurityViolation(new Exception("Class loader security error."));
    }    
    //SELF GUIDED STOP... make sure servicechannel knows 
    signalStopToServiceChannel();
    System.out.println("Agent thread terminates self-guided.");    
  } 
  
  protected void signalStopToServiceChannel() {   
      ObjectQueue serviceQueue = reply.getQueue();            
      if(!serviceQueue.full())
	      serviceQueue.put(new Service(ServiceConsts.STOP_ME(),"Normalstopp"));	
  }

}
