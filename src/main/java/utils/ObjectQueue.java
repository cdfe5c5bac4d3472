package utils;

import java.util.Vector;

/**
 * Bounded FIFO queue between threads: put waits while the queue is full,
 * get waits while it is empty.
 */
public class ObjectQueue {
  protected Vector elements = new Vector();
  protected int capacity;
  //fill level at the previous call of changedSinceLast()
  protected int lastUsed = 0;

  public ObjectQueue(int capacity) {
    this.capacity = capacity;
  }

  /** Appends o, waiting as long as the queue is full. */
  public synchronized void put(Object o) {
    while (full()) {
      try { wait(); }
      catch (InterruptedException ie) {}
    }
    elements.addElement(o);
    notifyAll();
  }

  /** Removes and returns the oldest element, waiting as long as the queue is empty. */
  public synchronized Object get() {
    while (empty()) {
      try { wait(); }
      catch (InterruptedException ie) {}
    }
    Object o = elements.firstElement();
    elements.removeElementAt(0);
    notifyAll();
    return o;
  }

  public synchronized int used() {
    return elements.size();
  }

  public synchronized int free() {
    return capacity - elements.size();
  }

  public synchronized boolean full() {
    return elements.size() >= capacity;
  }

  public synchronized boolean empty() {
    return elements.isEmpty();
  }

  /**
   * @return used() now minus used() at the previous call (the first call: since creation)
   */
  public synchronized int changedSinceLast() {
    int now = elements.size();
    int change = now - lastUsed;
    lastUsed = now;
    return change;
  }
}
