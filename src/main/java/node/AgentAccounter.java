package node;

import capsule.Agent;

import utils.ObjectQueue;

/**
 *<UL>
 *<LI> Measures the execution time of the agent on this node using the
 * wall clock and adds it to the RessourceUsage record.
 *</UL>
 */
public abstract class AgentAccounter extends EnvironmentComponent {
 
  /**
  * Usage record the measured execution time is added to.
  */
  protected RessourceUsage usage;
  
  /**
  * Points to the queue containing all incoming packets
  */
  protected ObjectQueue queue;
  
  /**
  * True as long as the Agent has the CPU
  */
  protected boolean running = false;
      
  /**
  * Start and stop time of the current measurement.
  */
  protected long start, stop;
  
  void setRessourceUsage(RessourceUsage usage) {
    this.usage = usage;
  }
  
  public ObjectQueue getQueue() {
    return queue;
  }
  
  synchronized void startClock() {
    running = true;
    start = System.currentTimeMillis();
  }
  
  protected synchronized void stopClock() {
    stop = System.currentTimeMillis();
    usage.addExecTime(stop-start);
    running = false;
  }
  
  synchronized boolean running() {
    return running;
  }
  
  synchronized long startTime() {
    return start;
  }
  
  synchronized long stopTime() {
    return stop;
  }
  
  ObjectQueue queue() {
    return queue;
  }
  
  protected void init(Node node, Agent agent, ObjectQueue queue) {
    this.queue = queue;    
    init(node,agent);
  }
}
