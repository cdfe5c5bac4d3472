package node.services;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import node.ExecutionEnvironment;
import node.Node;

/**
  * Keeps the services authorized and installable for the agent 
  * run by an execution environment. 
  * Creates a new readable service list and assigns it to the EE on agent arrival. 
  */
public class ServiceDatabase {
  // services 0 .. defServ-1 are installed for every agent
  protected static int defServ = 5;
  /**
   * Static and overwritten by each new database from its node's setting.
   */
  protected static long maxUses = -1;

  protected ServiceList database;
  protected Node node_;
  protected ExecutionEnvironment execEnv;

  public ServiceDatabase(Node n) {
    // Holds the prototype handlers that per-agent lists are copied from.
    database = new ServiceList(new Hashtable());

    maxUses = n.MAX_USES_PER_SERVICE();

    createDatabase();
  }

  /* for all service numbers a new service must be created (for privacy).
     also the service list gets an own READ_POINTER to commonly use the services  */
  public ServiceList services(Vector authorizedServices, Node node, ExecutionEnvironment ev) {
    // createEntry reads these fields to bind each new handler, so they must be set first.
    node_ = node;
    execEnv = ev;

    ServiceList list = new ServiceList(new Hashtable());
    setDefaultServiceHandlers(list);

    Enumeration e = authorizedServices.elements();

    // Authorized services must be Integers; the defaults are added before them.
    // Numbers the database lacks give no entry (createEntry warns).
    while (e.hasMoreElements()) {
      ServiceListEntry entry = createEntry(((Integer)(e.nextElement())).intValue());
      if (entry != null)
        list.addService(entry);
    }

    // The read pointer is set only after all entries are added.
    list.initListPointer();
    return list;
  }

  protected void setDefaultServiceHandlers(ServiceList list) {
    for (int i = 0; i < defServ; i++) 
      list.addService(createEntry(i));
  }

  protected void createDatabase() {
    // The first argument becomes each agent's use count for that service, e.g. 5 for wake up,
    // maxUses for sending.
    database.addService(1, 
			 new NodeStopHandler(ServiceConsts.STOP_NODE()),
			 new ServiceDescription
			 ("Killing the node (privileged operation).",
			  "null",
			  "none")
			 );

    database.addService(1, 
			 new AllAgentsStopHandler(ServiceConsts.STOP_AGENTS()),
			 new ServiceDescription
			 ("Killing all running agents (privileged operation).",
			  "null",
			  "none")
			 );

    database.addService(1, new ChangeChannel(ServiceConsts.CHANGE_CONNECTION()),
			  new ServiceDescription
			  ("Opens a new connection over which the HomeChannel service sends.",
			   "Vector(4-5): Integer: String receiver-address (dns), Integer port, Boolean encrypt, Boolean authenticate,  String receiverID (if encrypt).",
			   "Vector(1): Boolean ok"));

    database.addService(5,  new WakeUpHandler(ServiceConsts.WAKE_UP()),
			  new ServiceDescription
			  ("Delivers a wake up call every x giffies (100ms) for n times.",
			   "Vector(2): Integer x, Integer n",
			   "Integer callNumber"));

    database.addService(1, new WhereAmIhandler(ServiceConsts.WHERE_AM_I()),
			  new ServiceDescription
			  ("Gives ID infos about the executing node.",
			   "null",
			   "Vector(3): String nodeID, String organisation, String DNS-address"));

    database.addService(maxUses, new HomeChannel(ServiceConsts.SEND()),
			  new ServiceDescription
			  ("Sending on connection of agent arrival.",
			   "Vector(1): clientserver.Result",
			   "none"));

    database.addService(1, new AgentStopHandler(ServiceConsts.STOP_ME()),
			  new ServiceDescription
			  ("The agent self stopping service.",
			   "null.",
			   "none"));

  }

  /**
   * Unknown numbers give null with a warning; known ones get a fresh handler per agent, so agents
   * never share handler state.
   */
  protected ServiceListEntry createEntry(int serviceNr) {
    ServiceListEntry dbEntry = database.getServiceListEntry(serviceNr);

    if (dbEntry == null) {
      System.err.println("Warning: service authorised but not installable: " + serviceNr);
      return null;
    } else
      return
	new ServiceListEntry(dbEntry.uses(),
			     dbEntry.handler().newServiceHandlerFor(execEnv, node_),
			     dbEntry.description()
			     );
  }


  public String toString() {
    StringBuffer buf = new StringBuffer();
    
    buf.append("Service Database:\n");
    buf.append("Default services from 0 to ");
    buf.append(defServ);
    buf.append(". " + "Max. serving #: " + maxUses);
    buf.append(". Services:\n");

    buf.append(database.toString());

    return new String(buf);
  }
}
