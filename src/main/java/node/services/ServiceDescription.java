/*
 * Holds three free-form strings describing a service: what it does, the layout of its arguments
 * and the layout of its result. toString puts them on separate lines, labelling the last two Arg
 * and Ret.
 */
package node.services;

/**
  * Contains a description of a service.
  */
public class ServiceDescription {
  protected String description;
  protected String argumentTypes;
  protected String returnTypes;


  public ServiceDescription(String description_,
			    String argTypes_,
			    String returnTypes_) {

    description = description_;
    argumentTypes = argTypes_;
    returnTypes = returnTypes_;
  }

  public String description() {
    return description;
  }
  
  public String argumentTypes() {
    return argumentTypes;
  }

  public String returnTypes() {
    return returnTypes;
  }
  
  public String toString() {
    StringBuffer buf = new StringBuffer();
    
    buf.append(description);
    buf.append("\n  Arg: ");
    buf.append(argumentTypes);
    buf.append("\n  Ret: ");
    buf.append(returnTypes);
    // The trailing newline and space separate descriptions when several are printed one after
    // another.
    buf.append("\n ");
    
    return new String(buf);
  }
}
