/*
 * Thread body that sleeps for a delay given in 100 ms units and then puts a copy of the request on
 * a delivery queue, repeating this for the given count. Each copy carries its call index as the
 * only argument.
 */
package node.services;

import utils.ObjectQueue;

public class AlarmClock implements Runnable {
  protected static int aGiffy = 100; // in ms 
  protected long sleepTime;
  protected int wakeups;
  protected Service request;
  protected ObjectQueue deliveryQueue;
  
  AlarmClock(int sleepTime_, 
	     int wakeups_,
	     Service request_,
	     ObjectQueue deliveryQueue_) {
    
    // Example: 5 units give 500 ms, and 3 wakeups deliver calls 0, 1 and 2 about 500 ms apart.
    sleepTime = sleepTime_ * aGiffy;
    wakeups = wakeups_;
    request = request_;
    deliveryQueue = deliveryQueue_;
  }

  public void run() {
    for (int i = 0; i < wakeups; i++) {
      
      try {
	Thread.sleep(sleepTime);
	deliveryQueue.put(composeWakeUpCall(i));
      } catch (InterruptedException interExcep) {
	System.err.println("AlarmClock: " + interExcep);
      }
    }
  }

  protected Service composeWakeUpCall(int callNr) {
    Service callMsg = new Service(request);
    callMsg.setArgs(new Integer(callNr));

    return callMsg;
  }
}
