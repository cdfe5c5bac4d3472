/*
 * Moves an agent's home connection to another server and port. startService parses the request
 * into fields, checks that the agent's policy has a filter matching the target, opens a socket
 * with the chosen encoding, and swaps it into the agent's SEND handler. That handler's new link is
 * then sent a callback object. The outcome reaches the agent as a copy of the request on the
 * delivery queue. The type-only constructor builds the database template, and copies made through
 * newServiceHandlerFor hold the node and environment.
 */
package node.services;

import clientserver.CallBack;
import clientserver.ProtocolObject;
import clientserver.ServerPOSenderReceiver;

import filter.All;
import filter.Filter;
import filter.ListOfRanges;

import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

import node.ExecutionEnvironment;
import node.Node;

import topology.NodeRecord;

import utils.AddressCalculator;

/** Changes the address to which the received info is sent. 
  */


public class ChangeChannel extends DeliveringServiceHandler {

  /**
   * Supplies the owner, the policy, the agent ID and the hop count used below.
   */
  protected ExecutionEnvironment execEnv;
  protected ServerPOSenderReceiver posr;
  protected HomeChannel homeChannel;

  protected String receiverID;  
  protected String server;
  protected int port;
  protected boolean encrypt;
  protected boolean auth;
  protected byte encoding;

  ServiceHandler newServiceHandlerFor(ExecutionEnvironment ev, Node node) {
    return new ChangeChannel(node, ev, type);
  }

  ChangeChannel(int type) {
    this.type = type;
  }

  ChangeChannel(Node node, ExecutionEnvironment ev, int type) {
    initDelivery(node, ev, type);
    execEnv = ev;
  }

  boolean startService(Service request) {
    // Copied before parsing so the reply carries the request's type and number but none of its
    // arguments.
    Service toUser = new Service(request);

    if (!parseArgumentsToIVs(request))    // invalid arguments
      return false;

    if (!policyCheck())                   // Policy agrees ?
      return false;

    // A failed connect is reported to the agent as false yet counts as a served request. Bad
    // arguments or a policy refusal return false without any reply.
    if (!openChannel()) {                 // open a new connection
      returnChannelChangeState(toUser, false);
      return true;
    }

    if (!changeHomeChannel())             // replace the old with the new connection
      return false;
    else {
      returnChannelChangeState(toUser, true);
      return true;
    }
  }

  void stopService() {}

  /** Tries to open resource descriptor ( in server, port) */
  protected boolean openChannel() {
    Socket socket;

    try {
      socket = new Socket(server, port);
    } catch (Exception ex) {
      System.err.println(ex);
      return false;
    }

    posr = new ServerPOSenderReceiver(socket, node_);
    posr.setEncoding(encoding, receiverID);

    return true;
  }


  /** Parse the request into instance variables. */
  protected boolean parseArgumentsToIVs(Service request) {
    Vector parameters = request.arguments();
    
    if (parameters == null)
      return false;

    Enumeration e = parameters.elements();
    
    // At least four arguments are needed; a fifth, the receiver ID, is read only when encrypting
    // (none given: the owner).
    if (parameters.size() < 4) {
      System.err.println("ChangeChannel: not enough arguments for the change channel service: " + parameters);
    return false;
    }

    // Anything other than a String, null included, makes the target the owner's node record and
    // also sets the receiver ID to the owner.
    Object ob = e.nextElement();    // server address may be null; then it is owners server
    if (!(ob instanceof String))
      setDefaultReceiverInfo();
    else
      server = (String)ob;

    ob = e.nextElement();           // port
    if (!(ob instanceof Integer)) {
      System.err.println("ChangeChannel: expecting Port Integer instead of: " + ob);
    return false;
    } else {
      port = ((Integer)ob).intValue();
    }

    ob = e.nextElement();           // encode ?
    if (!(ob instanceof Boolean)) {
      System.err.println("ChangeChannel: expecting Enc. Boolean instead of: " + ob);
    return false;
    } else 
      encrypt = ((Boolean)ob).booleanValue();

    ob = e.nextElement();           // authenticate ?
    if (!(ob instanceof Boolean)) {
      System.err.println("ChangeChannel: expecting Authentication Boolean instead of: " + ob);
    return false;
    } else 
      auth = ((Boolean)ob).booleanValue();

    // Called only after both booleans are read, because the encoding depends on both.
    setEncoding();

    if (encrypt) {                  // receiver ID
      // The fifth argument is optional; if it is missing or not a String, the owner becomes the
      // receiver ID.
      ob = e.hasMoreElements() ? e.nextElement() : null;
      if (!(ob instanceof String))
	receiverID = execEnv.owner(); 
      else 
	receiverID = (String)ob;
    }

    return true;
  }

  // Sets the default receiver info if none was given
  protected void setDefaultReceiverInfo() {
    receiverID = execEnv.owner();
    NodeRecord nodeRec = node_.aboutNode(receiverID);
    if (!nodeRec.isUser)
      System.err.println("Warning: change channel to a node instead of a user."); 
    server = nodeRec.dnsName;
  }

  // Provides the codinglabel after the argument evaluation
  protected void setEncoding() {
    // Encryption takes precedence: encrypt gives 1 whatever auth is, auth alone gives 2, and
    // neither gives 0.
    if (encrypt) 
      encoding = 1;
    else if (auth)
      encoding = 2;
    else
      encoding = 0;    
  }

  /** Handles the policy check. */
  protected boolean policyCheck() {
    // create a filter
    InetAddress inetAddr = null;
    try {
      inetAddr = InetAddress.getByName(server);
    } catch (UnknownHostException ex) {
      System.err.println("Unknown home address: " + server);
      return false;
    }

    int address = AddressCalculator.parseIPaddress(inetAddr.getHostAddress());
		
    // The same target address goes into the first two fields and the port into the third; the rest
    // match anything.
    Filter filter = new Filter(new ListOfRanges(address),
			       new ListOfRanges(address),
			       new ListOfRanges(port),
			       new All(),
			       -1, -1);
    
    // check for permission
    if (execEnv.policy().getFirstMatchingFilter(filter) == null) {
      System.err.println("Policy forbids connection to: " + server + ":" + port);
      return false;
    }

    return true;
  }

  protected boolean changeHomeChannel() {
    // serviceList is set through setListPointer; without it the SEND handler cannot be found.
    if (serviceList == null) {
      System.err.println("Error in ChangeChannel: the list iv was not initialized");
      return false;
    }

    if (homeChannel == null)
      homeChannel = (HomeChannel)(serviceList.getServiceListEntry(ServiceConsts.SEND()).handler());

    // Swapped in before the callback is sent, so the callback goes out on the new connection.
    homeChannel.replacePOSR(posr);

    posr.send(createCallBackProtoObj());
    return true;
  }

  protected ProtocolObject createCallBackProtoObj() {
  return new ProtocolObject(node_.NODE_ID(),
			    (byte)0, (byte)7, createCallBack());
  }

  protected CallBack createCallBack() {
    return new CallBack(execEnv.agentID(), 
			execEnv.hopCount(), node_.aboutMe()); 
  }

  // Puts the result of the request onto the delivery queue
  protected void returnChannelChangeState(Service request, boolean success) {

    // The reply holds a single Boolean telling whether the channel was changed.
    Vector myArguments = new Vector(1);    
    myArguments.addElement(new Boolean(success));

    request.setArgs(myArguments);

    deliveryQueue.put(request);
  }
}
