package node.services;

import java.util.Enumeration;
import java.util.Hashtable;

public class ServiceList {

  //--------
  //FIELDS
  //--------

  //TABLE to store each servicelist list_entry, indexed by the service type number.
  protected Hashtable table;

  //----------------
  //CONSTRUCTORS
  //----------------

  public ServiceList(Hashtable initial_list) {
    // The given table is used directly, not copied. Values must be ServiceListEntry objects keyed
    // by Integer service type, since every read here casts them.
    table = initial_list;
  }

  //--------------
  //METHODS
  //--------------

  /** <code>addService</code> adds a new linked list entry into the servicelist table
    */
  public void addService(long uses, ServiceHandler handler,
                          ServiceDescription descrip) {
    // The key comes from the handler's type, and an entry already stored under that type is
    // replaced.
    table.put(new Integer(handler.type()), new ServiceListEntry(uses,handler,descrip));
  }

  /** <code>addService</code> adds an already existing linked list entry into the servicelist table
    */
  void addService(ServiceListEntry service_list_entry) {
    // An entry already stored under the same type is replaced.
    table.put(new Integer(service_list_entry.type()), service_list_entry);
  }

  /** <code>initListPointer</code> tells all ServiceHandlers in this ServiceList that they are in
    * it, so that they can remove themselves from it, once their stop method is called.
    */
  void initListPointer() {
    // Gives every handler a reference to this list so it can later remove itself from it.
    Enumeration e = table.elements();
    while(e.hasMoreElements())
      ((ServiceListEntry) e.nextElement()).handler().setListPointer(this);
  }

  /** <code>startService</code>  attempts to start the requested service, with the arguments
    * in the given service object. The result of this operation (whether it was completed
    * or not) is returned, and the oldService's arguments have already been given the return
    * value of the operation (if any).
    * <br> WARNING: DO NOT ADD SHORT TERM-SERVICE HANDLERS!
    */
  public boolean startService(Service oldService) {
    Object o = table.get(new Integer(oldService.type()));
    // Types with no entry are refused rather than treated as an error.
    if(o == null)
      return false;
    ServiceListEntry entry = (ServiceListEntry) o;
    // goodForUse uses up one use before the handler runs, so a start that the handler refuses
    // still costs a use.
    if(entry.goodForUse()) {
      if(entry.handler().startService(oldService))
          return true;
    }
    return false;
  }

  /** <code>stopAllHandlers</code> Stops all the services in this service list.
    * Needed before this service list will be garbage collected by the Node.
    */
  public void stopAllHandlers() {
    Enumeration e = table.elements();
    while(e.hasMoreElements())
      ((ServiceListEntry) e.nextElement()).handler().stopService();
  }

  /** <code>getServiceListEntry</code> returns a service list entry handler with specified service list number
    */
  ServiceListEntry getServiceListEntry(int i) {
    // Returns null when no entry exists for that type.
    return (ServiceListEntry)table.get(new Integer(i));
  }

  //----------------
  //ACCESSOR METHODS
  //----------------

  /** <code>table</code> returns this object's table
    * @return the Hashtable object table
    */
  public Hashtable table() {
    return table;
  }

  //--------------
  //DEBUG METHODS
  //--------------

  public String toString() {
    StringBuffer temp = new StringBuffer();
    temp.append('\n');
    Enumeration e = table.elements();
    while(e.hasMoreElements()) {
      temp.append(((ServiceListEntry) e.nextElement()).toString());
      temp.append("\n\n");
    }
    return new String(temp);
  }
}
