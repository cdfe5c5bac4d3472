/*
 * Base for runnable node components bound to one node and agent: init stores both, setThread
 * records the running thread, and stop(boolean) kills that thread only when called from a
 * different thread.
 */
package node;

import capsule.Agent;

public abstract class EnvironmentComponent implements Runnable {
  
  protected Thread myThread;
  protected boolean informRegistry = true;
  protected Node node;
  protected Agent agent;
  
  protected void init(Node node, Agent agent) {    
    this.node = node;
    this.agent = agent;
  }
  
  void setThread(Thread thread) {
    this.myThread = thread;
  }

  public abstract void run();
  
  synchronized void stop(boolean informRegistry) {
    this.informRegistry = informRegistry;
    // A component calling stop from its own thread only records informRegistry and keeps running.
    boolean alone = (Thread.currentThread() != myThread);
    if(alone) {
      if(myThread != null) {
          myThread.stop();	  
      }
      System.out.println("Thread STOPPED");
    }
  }
}
