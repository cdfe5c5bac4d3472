/*
 * Records event strings with their millisecond wall-clock times in two parallel vectors and prints
 * them in arrival order, each time on a line followed by its event indented by a tab.
 */
package node;

import java.util.Enumeration;
import java.util.Vector;

/** A timer, which remembers events for later display. */

public class Timer  {
  protected Vector times;
  protected Vector events;

  public Timer() {
    initTimer();
  }

  public void initTimer() {
    times = new Vector();
    events = new Vector();
  }

  public void outputEvents() {
    Enumeration ests = events.elements();
    Enumeration tims = times.elements();

    System.out.println();
    Long time;
    String event;

 // Iteration is driven by the events, relying on registerEvent having appended one time for every
 // event.
 while (ests.hasMoreElements()) {
   time = (Long)tims.nextElement();
   event = (String)ests.nextElement();
   System.out.println(time.toString());
   System.out.print('\t');
   System.out.println(event);
 }
  }

  public synchronized void registerEvent(String event) {
    long time = System.currentTimeMillis();    
    times.addElement(new Long(time));
    events.addElement(event);
  }
}
