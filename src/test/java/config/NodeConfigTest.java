/*
 * Starts a separate node process for each case and always stops it in finally. The cases cover
 * start-up failures, the neighbour and routing queries on the shipped topology, and the user
 * database read as text versus object form. One case writes its own user file under target/nodes.
 * ask sends a type-1 query and returns the first reply.
 */
package config;

import static org.junit.jupiter.api.Assertions.*;

import clientserver.Query;
import filter.*;
import java.nio.file.*;
import org.junit.jupiter.api.*;
import testutil.*;

/** Start on the shipped config, the topology queries and the user DB in object form. */
class NodeConfigTest {

  static String ask(NodeProcess node, String user, int type) throws Exception {
    try (User u = new User(user, node.port)) {
      u.send(1, new Query(type));
      return u.next().toString();
    }
  }

  @Test
  void startExitsOnMissingKeyOrUnknownNode() throws Exception {
    // The key is given without a value, so start-up exits with code 7 and names the key.
    NodeProcess node = new NodeProcess("MAX_USES_PER_SERVICE");
    try {
      assertEquals(7, node.exitCode(20));
      assertTrue(node.log().contains("missing value for configuration key: MAX_USES_PER_SERVICE"));
    } finally { node.stop(); }
    // An id missing from the node table makes the process exit with code 2.
    node = new NodeProcess("NODE_ID=N9");
    try {
      assertEquals(2, node.exitCode(20));
    } finally { node.stop(); }
  }

  @Test
  void neighborAndRoutingQueries() throws Exception {
    NodeProcess node = new NodeProcess();
    try {
      // root is a user neighbor of N1: only N2 is a neighbor node
      assertEquals("The neighbor node IDs are: N2\n", ask(node, "tester", 4));
      // Each route line follows RouteRecord.toString and is preceded by a newline from
      // RoutingTable.toString; for more than one hop the next hop is the first hop taken in the
      // breadth-first search, hence N3 and anon via N2.
      String routes = ask(node, "tester", 5);
      assertTrue(routes.contains("\nN2 127.0.0.2 via N2, 1 hops"), routes);
      assertTrue(routes.contains("\nroot 127.0.1.1 via root, 1 hops"), routes);
      assertTrue(routes.contains("\nN3 127.0.0.3 via N2, 2 hops"), routes);
      assertTrue(routes.contains("\nanon 127.0.1.3 via N2, 3 hops"), routes);
    } finally { node.stop(); }
  }

  @Test
  void objectUserDbAuthorisesAsText() throws Exception {
    String[] users = {"root", "alice", "anon", "tester", "nobody"};
    String[] text = new String[users.length];
    // Deleting the object file before the first start ensures that run reads the text database.
    Files.deleteIfExists(Path.of("config/users.obj"));
    NodeProcess node = new NodeProcess();
    try {
      for (int i = 0; i < users.length; i++) text[i] = ask(node, users[i], 2);
    } finally { node.stop(); }
    assertTrue(text[0].contains("Authentication missing but required for user root"), text[0]);
    assertTrue(text[3].contains("POLICY"), text[3]);
    assertTrue(text[4].contains("user nobody is unknown"), text[4]);
    node = new NodeProcess("USER_DB_AS_OBJECT=true");
    try {
      // The object-form database must give every user, known or unknown, the same policy text as
      // the text form.
      for (int i = 0; i < users.length; i++) assertEquals(text[i], ask(node, users[i], 2));
    } finally { node.stop(); }
  }

  @Test
  void unknownAuthorisedServiceOnlyWarns() throws Exception {
    Files.createDirectories(Path.of("target/nodes"));
    // tester's entry names service 7; the node must still run the agent, which handles 2 packets.
    Files.writeString(Path.of("target/nodes/users7.txt"), "tester 127.0.1.4 test 7\n");
    NodeProcess node = new NodeProcess("CONFIG_PATH=target/nodes/", "USER_DB_FILENAME=users7");
    try (User u = new User("tester", node.port)) {
      u.send(3, AgentBytes.request(1, new Filter(new All(), new All(), new All(), new All(), 2, -1), "Probe"));
      String s = u.all().toString();
      assertTrue(s.contains("handled 2"), s + node.log());
    } finally { node.stop(); }
  }
}
