/*
 * Turns a named configuration into a running network node. The constructor loads the
 * configuration, reads the neighbor and node lookup tables, finds this node's own record, builds
 * the routing table, and only then creates the service database. The upper-case getters read one
 * configuration value by key on every call and convert it with the parser. startNode installs the
 * security manager, creates the registry and enters the server loop. stopNode blocks new work,
 * kills all agents and exits. The process exits with status 2 if the node's own record is missing,
 * 7 if a configuration key is missing, and 0 on a normal shutdown.
 */
package node;

import clientserver.Server;
import clientserver.UserConnectionHandler;

import config.ConfigObject;
import config.NodeConfigManager;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

import node.services.ServiceDatabase;

import topology.NeighborLookupTable;
import topology.NeighborRecord;
import topology.NodeLookupTable;
import topology.NodeRecord;
import topology.RouteRecord;
import topology.RoutingTable;

import utils.PrimitiveTypeParser;

public class Node implements Serializable {
  // config used when the node is started without arguments:
  protected static final String defaultConfigName = 
     "/home/nodeuser/rvs/Agents/config/baluAlone";

  /**
   * Stays null until initRegistry runs from startNode, so registry() and stopNode only work after
   * the node has been started.
   */
  protected Registry registry;
  protected NeighborLookupTable neighborLookup;
  protected NodeLookupTable nodeLookup;
  protected RoutingTable routingTable;
  /**
   * This node's own record, found in the node lookup table under NODE_ID; NAME, SERVER_PORT and
   * ORGANISATION read from it rather than from the configuration.
   */
  protected NodeRecord aboutMe;
  protected NodeConfigManager configManager;
  /**
   * Source of every value read by lookupConfigValue, fetched once from the config manager in the
   * constructor.
   */
  protected ConfigObject configurations;
  protected PrimitiveTypeParser ptParser = new PrimitiveTypeParser();
  protected ServiceDatabase nodeServices;
  protected Timer timer = new Timer();

  /**
   * The order matters: configurations must be set before initNodeInfo, because initNodeInfo calls
   * NODE_ID() and the table-name getters, which read it.
   */
  public Node(String configName) {
    configManager = new NodeConfigManager(configName);
    configurations = configManager.defaultConfig();
    initNodeInfo();
    nodeServices = new ServiceDatabase(this);
  }

  // getters:
  public final String NODE_ID() {
    // None of these getters caches its value; each call looks the key up again, and a missing key
    // ends the process instead of returning null.
    return lookupConfigValue("NODE_ID");
  }
  public final String NODE_LOOKUP_TABLE() {
    return lookupConfigValue("NODE_LOOKUP_TABLE");
  }
  public final String NEIGHBOR_LOOKUP_TABLE() {
    return lookupConfigValue("NEIGHBOR_LOOKUP_TABLE");
  }
  /**
   * Comes from the node lookup table entry, not from the configuration file, so changing the
   * config does not rename the node.
   */
  public final String NAME() {
    return aboutMe.dnsName;
  }
  public final int SERVER_PORT() {
    return aboutMe.port;
  }

  public final String ORGANISATION() {
    return aboutMe.organisation;
  }
  public final String PASSPHRASE() {
    return lookupConfigValue("PASSPHRASE");
  }
  public final String PGP_TMP_PATH() {
    // Path values go through the parser's toPath before they are returned, unlike the plain string
    // getters.
    String retVal = lookupConfigValue("PGP_TMP_PATH");
    return ptParser.toPath(retVal);
  }
  public final String SCRIPT_PATH() {
    String retVal = lookupConfigValue("SCRIPT_PATH");
    return ptParser.toPath(retVal);
  }
  public final String TEST_FILE_NAME() {
    return lookupConfigValue("TEST_FILE_NAME");
  }
  public final boolean T_IS_VIRTUAL() {
    String retVal = lookupConfigValue("T_IS_VIRTUAL");
    return ptParser.toBoolean(retVal);
  }
  public final String T_NAME() {
    String retVal = lookupConfigValue("T_NAME");
    return ptParser.toDNS(retVal);
  }
  public final int T_DUMMY_INTERVAL() {
    String retVal = lookupConfigValue("T_DUMMY_INTERVAL");
    return ptParser.toInt(retVal);
  }
  public final int MAX_AGENTS() {
    String retVal = lookupConfigValue("MAX_AGENTS");
    return ptParser.toInt(retVal);
  }
  public final int T_SERVER_PORT() {
    String retVal = lookupConfigValue("T_SERVER_PORT");
    // The port is parsed with toPort rather than toInt, unlike the other integer settings.
    return ptParser.toPort(retVal);
  }
  public final int Q_LEN() {
    String retVal = lookupConfigValue("Q_LEN");
    return ptParser.toInt(retVal);
  }
  public final int CRITICAL_Q_LEN() {
    String retVal = lookupConfigValue("CRITICAL_Q_LEN");
    return ptParser.toInt(retVal);
  }
  public final boolean ENABLE_RESSOURCE_CONTROL() {
    String retVal = lookupConfigValue("ENABLE_RESSOURCE_CONTROL");
    return ptParser.toBoolean(retVal);
  }
  public final long MAX_MEM() {
    String retVal = lookupConfigValue("MAX_MEM");
    return ptParser.toLong(retVal);
  }
  public final long MAX_EXEC_TIME() {
    String retVal = lookupConfigValue("MAX_EXEC_TIME");
    return ptParser.toLong(retVal);
  }
  public final int TIME_TO_LIVE() {
    String retVal = lookupConfigValue("TIME_TO_LIVE");
    return ptParser.toInt(retVal);
  }

  public final long CONTROL_INTERVAL() {
      String retVal = lookupConfigValue("CONTROL_INTERVAL");
    return ptParser.toLong(retVal);
  }

  public final double INTOLERABLE_LOSS() {
      String retVal = lookupConfigValue("INTOLERABLE_LOSS");
    return ptParser.toDouble(retVal);
  }

  public final long MAX_BURST_LEN() {
      String retVal = lookupConfigValue("MAX_BURST_LEN");
    return ptParser.toLong(retVal);
  }

  public final long MIN_SIGNIFICANT_EXEC_LEN() {
      String retVal = lookupConfigValue("MIN_SIGNIFICANT_EXEC_LEN");
    return ptParser.toLong(retVal);
  }

  public final int MAX_TIME_2_NORMAL() {
      String retVal = lookupConfigValue("MAX_TIME_2_NORMAL");
    return ptParser.toInt(retVal);
  }

  public final String CONFIG_PATH() {
    String retVal = lookupConfigValue("CONFIG_PATH");
    return ptParser.toPath(retVal);
  }

  public final String USER_DB_FILENAME() {
    return lookupConfigValue("USER_DB_FILENAME");
  }
  public final String USER_DB_OBJ_EXT() {
    return lookupConfigValue("USER_DB_OBJ_EXT");
  }
  public final String USER_DB_TXT_EXT() {
    return lookupConfigValue("USER_DB_TXT_EXT");
  }
  public final boolean USER_DB_AS_OBJECT() {
    String retVal = lookupConfigValue("USER_DB_AS_OBJECT");
    return ptParser.toBoolean(retVal);
  }
  public final long MAX_USES_PER_SERVICE() {
    String retVal = lookupConfigValue("MAX_USES_PER_SERVICE");
    return ptParser.toLong(retVal);
  }

  // ---------- the public API of a node for many services -----------------
  public Registry registry() {
    return registry;
  }
  public ServiceDatabase nodeServices() {
    return nodeServices;
  }

  /**
   * Delegates to the routing table that initNodeInfo built for this node, keyed by the numeric
   * destination.
   */
  public RouteRecord nextNodeTowards(int destination) {
    return routingTable.routingFor(destination);
  }
  // local access to the routing table of this node:
  RoutingTable routing() {
    // Package-private so that classes in this package, such as the query handler, can print the
    // whole table.
    return routingTable;
  }

  public NodeRecord aboutMe() {
    return aboutMe;
  }
  public NodeRecord aboutNode(String nodeID) {
    return nodeLookup.recordOf(nodeID);
  }
  public Vector aboutNodes(Vector nodeIDs) {
    return nodeLookup.recordsOf(nodeIDs);
  }

  // ---------- getters for local services  -----------------
  // returns the neighbors of this node from the neighbor lookup table:
  NeighborRecord neighbors() {
      // Reads every neighbor listed for this node's NODE_ID; directUsers and neighborNodes both
      // start from this set and filter it through the node lookup table.
      return neighborLookup.allNeighborsOf(NODE_ID());
  }
  // returns the user nodes directly connected to this node:
  NeighborRecord directUsers() {
    NeighborRecord allNeighbors = neighbors();
    return nodeLookup.directUsers(allNeighbors);
  }
  // returns the node's neighbors declared as nodes in the global DB:
  public NeighborRecord neighborNodes() {
    NeighborRecord allNeighbors = neighbors();
    return nodeLookup.neighborNodes(allNeighbors);
  }

    public Timer getTimer(){
	return timer;
    }

  // ----------- private initialization to run the node ---------------------
  protected void initNodeInfo() {
    // Both tables are named by configuration keys, so a missing key ends the process here before
    // any lookup happens.
    neighborLookup = new NeighborLookupTable(NEIGHBOR_LOOKUP_TABLE());
    nodeLookup = new NodeLookupTable(NODE_LOOKUP_TABLE());
    aboutMe = nodeLookup.recordOf(NODE_ID());
    // Without its own record the node has no name or port, so it exits with status 2 rather than
    // continuing.
    if (aboutMe == null) {
      System.err.println("Didn't find global node file: "+
                         NODE_LOOKUP_TABLE());
      System.err.print("as declared in my config file!");
      System.exit(2);
    }
    // A node declared as a user only triggers a warning and keeps starting.
    if (aboutMe.isUser) {
      System.err.println("Warning: node is declared as user!");
    }
    // the routing is calculated for the local node:
    routingTable = new RoutingTable(this, neighborLookup, nodeLookup);
  }

  protected void initRegistry() {
    // The registry is configured straight after it is created, before startNode goes on to open
    // the server.
    registry = new Registry(this);
    registry.configRegistry();
  }

  // ---- startNode() ------
  // installs the security manager, sets up the registry and then
  // runs the server listening on this node's port.
  protected void startNode() {
    // Installed first, before the registry exists and before the server accepts any connection.
    System.setSecurityManager(new AgentSecurityManager());
    initRegistry();
    // The server listens on the port from this node's own record and passes connections to a
    // handler bound to this node.
    Server neighborServer = new Server(SERVER_PORT(), 
                                     new UserConnectionHandler(this));
    neighborServer.serverLoop();
  }

  public void stopNode() {
    // stops accepting new inputs:
    System.out.println("STARTING SHUTDOWN OF THE NODE: deregistering agents:");
    // Congestion is set before the agents are killed, which the comment above ties to no longer
    // accepting new inputs.
    registry.setCongestion(true);
    registry.killAllAgents();
    try {
      // The 300 ms pause sits between killing the agents and exiting; an interruption is ignored,
      // and the node exits with status 0 either way.
      Thread.sleep(300);
    } catch (InterruptedException ir) {};
    System.out.println("SHUTDOWN NOW.");
    System.exit(0);
  }

  public String localHost() {
    try {
      // Returns the local host name, or the fixed string "UnconnectedNode" when the name cannot be
      // resolved.
      return InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException uh) {
      System.err.println("Node cannot lookup its dns name!");
      return "UnconnectedNode";
    }
  }
  
  // exits the node if the key is missing from the configuration:
  protected String lookupConfigValue(String key) {
    // The config values must be Strings; otherwise the cast throws ClassCastException.
    Object retVal = configurations.get(key);
    // A key mapped to null is treated the same as a missing key: the node prints the key and exits
    // with status 7.
    if (retVal == null) {
      System.err.println("Node error: missing value for configuration key: "
                         +key);
      System.exit(7);
    }
    return (String) retVal;
  }

  public static void main(String[] args) {
    Node startNode;
    
    // Only the first argument is used, as the configuration name; any further arguments are
    // ignored.
    if (args.length > 0) {
      System.out.println("Starting node with arguments: "+args[0]);
      startNode = new Node(args[0]);
    } else {
      System.out.println("Starting node without arguments!");
      startNode = new Node(defaultConfigName);
    }
    startNode.startNode();
  }

}
