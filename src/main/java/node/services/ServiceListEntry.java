package node.services;

public class ServiceListEntry {

  //--------
  //FIELDS
  //--------

  //how many times this service can still be used.
  //Beware that negative usages are used to disable a service.
  protected long uses;

  //points to the ServiceHandler that will start this service.
  protected ServiceHandler handler;

  //the service type that this object represents.
  protected int type;

  //the service's description object
  protected ServiceDescription description;

  //----------------
  //CONSTRUCTORS
  //----------------

  public ServiceListEntry(long uses, ServiceHandler servicehandler,
                     ServiceDescription description) {
    this.uses = uses;
    this.handler = servicehandler;
    // The type is read once from the handler, which must be non-null here.
    this.type = handler.type();
    this.description = description;
  }

  //--------------
  //METHODS
  //--------------

  /** <code>equals</code> a rather odd method used to edit a table element....
    * <code>equals</code> returns false if the types are not equal, else, returns true.
    * @param the ServiceListEntry to identify.
    * @return a boolean value of the truth of both's type being equivalent
    */
  public boolean equals(ServiceListEntry obj) {
    // This takes a ServiceListEntry parameter, so it overloads rather than overrides
    // Object.equals. Hashtable lookups and comparisons through Object do not call it.
    if(type != obj.type)
      return false;
    else
      return true;
  }

  //----------------
  //ACCESSOR METHODS
  //----------------

  /** <code>type</code> returns this object's type
    * @return the int type
    */
  public int type() {
    return type;
  }

  /** <code>uses</code> returns this object's uses
    * @return the long uses
    */
  public long uses() {
    return uses;
  }

  /** <code>description</code> returns this object's description
    * @return the ServiceDescription description
    */
  public ServiceDescription description() {
    return description;
  }

  /** <code>goodForUse</code> uses this object's uses up by one. By using the uses up,
    * this must assume one will individually check if this is the last usage.
    * @return the boolean value, false if uses was <= 0 before the call
    */
  public boolean goodForUse() {
    // Every call uses one up, even a refused one. With uses 1 the first call leaves 0 and returns
    // true, and the next leaves -1 and returns false. A value of 0 or less is refused at once.
    if((--uses) <= -1)
      return false;
    else
      return true;
  }

  /** <code>handler</code> provides this object's ServiceHandler handler
    * @return the ServiceHandler handler
    */
  public ServiceHandler handler() {
    return handler;
  }

  //--------------
  //DEBUG METHODS
  //--------------

  public String toString() {
    StringBuffer temp = new StringBuffer();
    temp.append("Service number: ");
    temp.append(type);
    temp.append(" Description: ");
    // The description must be non-null.
    temp.append(description.toString());
    temp.append(" Uses: ");
    temp.append(uses);
    return new String(temp);
  }
}
