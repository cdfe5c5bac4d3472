/*
 * Request or reply message holding a service type, an argument vector and a sequence number. The
 * number is drawn from one counter shared by every instance. The copy constructor keeps type and
 * number but leaves the arguments null, so handlers build replies that equal the request and then
 * fill them with setArgs.
 */
package node.services;

import java.util.Vector;

public class Service {
  /**
   * Shared by all instances; newNr is synchronized so concurrent constructors get distinct
   * numbers.
   */
  protected static long current = 0;

  protected int type;
  protected Vector args;
  protected long number;
  
  public Service(int type_, Vector args_) {
    type = type_;
    args = args_;

    number = newNr();
  }
  
  public Service(int type_, Object arg) {
    type = type_;
    setArgs(arg);

    number = newNr();
  }
  
  // Creates a copy with the same type and number but without arguments
  public Service(Service service) {
    type = service.type;

    number = service.number;
  }
  
  public int nrOfArgs() {
    // Throws NullPointerException on a copy whose arguments were never set.
    return args.size();
  }
  
  public int type() {
    return type;
  }
  
  public Vector arguments() {
    return args;
  }

  public Object first() {
    return args.firstElement();
  }

  public long number() {
    return number;
  }

  void setArgs(Vector args_) {
    args = args_;
  }
  
  void setArgs(Object arg) {
    args = new Vector();
    args.addElement(arg);
  }
  
  
  /**
   * Takes a Service rather than an Object, so it overloads Object.equals instead of overriding it.
   * It matches on type and number and ignores the arguments.
   */
  public boolean equals(Service r) {
    if ((type == r.type) && (number == r.number))
      return true;

    return false;
  }
  
  public String toString() {
    StringBuffer buf = new StringBuffer();
    
    buf.append("Service type: ");
    buf.append(type);
    buf.append(" number: ");
    buf.append(number);
    buf.append(" args: ");
    buf.append(args);
    
    return new String(buf);
  }
  
  protected static synchronized long newNr() {
    return current++;
  }
}
