/*
 * Answers one client query. The constructor stores the node and the sender and handles the request
 * at once, so creating a handler sends exactly one reply. The query type selects a text answer
 * built from registry or node state: 0 free agent places, 1 the user's running agents, 2 the
 * user's policy, 3 node services, 4 neighbor nodes, 5 routing. Any other type gets an "Unknown
 * query type" result. The reply goes out as a ProtocolObject carrying this node's NODE_ID.
 */
package node;

import clientserver.DecodingResult;
import clientserver.ErrorMessage;
import clientserver.Message;
import clientserver.ProtocolObject;
import clientserver.Query;
import clientserver.QueryResult;
import clientserver.ServerPOSenderReceiver;

import java.util.Vector;

public class QueryHandler {
  protected ServerPOSenderReceiver posr;
  protected ErrorMessage error;     // just in case we want to send back
  protected Node node;

  public QueryHandler(Node node, String userID, DecodingResult passport,
                      Query query, ServerPOSenderReceiver posr) {
    this.node = node;
    this.posr = posr;
    handleRequest(userID, passport, query);
  }

  protected synchronized void handleRequest(String userID,
                                            DecodingResult passport,
                                            Query query) {
    int type=query.getType();
    // Set before the switch so that a type with no case still gets a reply; for example, type 9
    // produces "Unknown query type: 9".
    QueryResult retVal=
      new QueryResult("Unknown query type: "+type);
    Registry registry = node.registry();
    switch(type) {
      // number of agents being allowed to run
    case 0:
      // Produces text such as "3 out of 10 agent places are free", with the total taken from
      // MAX_AGENTS in the configuration.
      retVal = new QueryResult(
                    registry.freePlaces()+
                    " out of "+node.MAX_AGENTS()+
                    " agent places are free");
      break;
      // running agents of the user
    case 1:
      retVal = getAllAgentStates(registry, userID);
      break;
      // policy of the user
    case 2:
      // The passport is passed to the registry together with the user ID, and the returned policy
      // is added to the text through its string form.
      retVal = new QueryResult("The policy for user "+userID+" is:\n"+
                   registry.authorisationFor(userID,passport));
      break;
      // node services
    case 3:
      retVal = getAllNodeServices();
      break;
      // neighbor nodes
    case 4:
      retVal = getAllNeighbors();
      break;
      // routing table
    case 5:
      retVal = getRouting();
      break;
    }
    sendMessage(retVal);
  }

  protected QueryResult getAllAgentStates(Registry registry, String userID) {
    StringBuffer sb = new StringBuffer("Running agents of: ");
    sb.append(userID);
    sb.append('\n');
    Vector runningAgents = registry.runningAgentsOf(userID);
    // An empty list gives "None."; otherwise the Vector's own string form is used, for example
    // "[a, b]".
    if (runningAgents.size() == 0) {
      sb.append("None.");
    } else {
      sb.append(runningAgents.toString());
    }
    return new QueryResult(new String(sb));
  }

  protected QueryResult getAllNodeServices() {
    StringBuffer sb = new StringBuffer("The node services are: ");
    sb.append(node.nodeServices().toString());
    sb.append('\n');
    return new QueryResult(new String(sb));
  }

  protected QueryResult getAllNeighbors() {
    StringBuffer sb = new StringBuffer("The neighbor node IDs are: ");
    sb.append(node.neighborNodes().toString());
    sb.append('\n');
    return new QueryResult(new String(sb));
  }

  protected QueryResult getRouting() {
    StringBuffer sb = new StringBuffer("The node routing: ");
    // The routing table is added through its string form, read via the package-private routing()
    // accessor.
    sb.append(node.routing());
    sb.append('\n');
    return new QueryResult(new String(sb));
  }

  protected void sendMessage(Message result) {
    // The sender field is this node's NODE_ID, and the two byte codes are always the same fixed
    // values for every query reply.
    posr.send(new ProtocolObject(node.NODE_ID(),
                                 (byte) 0,
                                 (byte) 2,
                                 result));
  }

}
