/*
 * Covers queries, execution requests, rejections and the Probe agent's services against one node
 * process shared by every test and limited to two agent places. ask sends a type-1 query and
 * returns the first reply. push sends a type-3 execution request for Probe, passing init through
 * as the agent's arguments. run drains the replies and asserts that the node closed the
 * connection. Several tests drain their agents with all() so that the two places are free again
 * for the next test.
 */
package clientserver;

import static org.junit.jupiter.api.Assertions.*;

import filter.*;
import java.net.*;
import java.util.*;
import org.junit.jupiter.api.*;
import testutil.*;

/** Queries, execution requests, packets and the agents' services through a node started as a separate process (README command line). */
class JobsTest {
  static NodeProcess node;

  @BeforeAll
  static void start() throws Exception { node = new NodeProcess("MAX_AGENTS=2"); }

  @AfterAll
  static void stop() throws Exception {
    // Reads liveness before stop() ends the process, so a node that crashed during a test fails
    // here and prints its log.
    boolean alive = node.process.isAlive();
    node.stop();
    assertTrue(alive, "the node ended during the jobs: " + node.log());
  }

  /**
   * Filter that takes every address, port and protocol; packets bounds the packets the agent
   * handles, and the final -1 is left open.
   */
  static Filter all(int packets) { return new Filter(new All(), new All(), new All(), new All(), packets, -1); }

  static String ask(String user, int type) throws Exception { return ask(node, user, type); }

  static String ask(NodeProcess node, String user, int type) throws Exception {
    try (User u = new User(user, node.port)) {
      u.send(1, new Query(type));
      // Only the first reply is read; closing the User ends the connection.
      return u.next().toString();
    }
  }

  static User push(String user, int id, int packets, Object... init) throws Exception {
    User u = new User(user, node.port);
    // Message type 3 carries the execution request; id is the agent id, which run always sets to
    // 1.
    u.send(3, AgentBytes.request(id, all(packets), "Probe", init));
    return u;
  }

  /** The replies as text; the connection ends after the last. */
  static String run(int packets, Object... init) throws Exception {
    try (User u = push("tester", 1, packets, init)) {
      String s = u.all().toString();
      // After all(), a null from next() shows the node closed the connection rather than leaving
      // it open.
      assertNull(u.next());
      return s;
    }
  }

  @Test
  void freePlaces() throws Exception {
    // The total of 2 comes from MAX_AGENTS=2.
    assertEquals("2 out of 2 agent places are free", ask("tester", 0));
  }

  @Test
  void runningAgents() throws Exception {
    assertTrue(ask("tester", 1).endsWith("None."));
    // Agent 7 runs for 10 packets, so it is still listed after its first reply, the
    // acknowledgement.
    try (User u = push("tester", 7, 10)) {
      u.next();
      assertTrue(ask("tester", 1).contains("Ressource usage of Agent: 7"));
      // Drains the remaining replies so the agent ends before its place is needed again.
      u.all();
    }
  }

  @Test
  void policy() throws Exception {
    assertTrue(ask("tester", 2).contains("The policy for user tester is:"));
    assertFalse(ask("tester", 2).contains("FAILED"));
    assertTrue(ask("alice", 2).contains("FAILED because Authentication missing but required for user alice!"));
    assertTrue(ask("bob", 2).contains("FAILED because Authorisation failed because user bob is unknown!"));
  }

  @Test
  void services() throws Exception {
    String s = ask("tester", 3);
    assertTrue(s.startsWith("The node services are: "));
    assertTrue(s.contains("HomeChannel service sends"));
  }

  @Test
  void unknownQuery() throws Exception {
    assertEquals("Unknown query type: 9", ask("tester", 9));
  }

  @Test
  void requestAndNacks() throws Exception {
    ExecutionRequest bad = AgentBytes.request(3, all(-1), "Probe");
    // Clearing the byte arrays while the class names remain makes the two lists differ in size.
    bad.classes.clear();
    assertEquals("[Different number of class names and byte arrays.]", runAs("tester", bad));
    // bob gets an authorisation refusal instead of the class-count message.
    assertEquals("[Authorisation failed because user bob is unknown!]", runAs("bob", bad));
    ExecutionRequest misnamed = AgentBytes.request(3, all(-1), "Probe");
    misnamed.classNames.set(0, "Bar");
    // Loading Probe's bytes under the name Bar fails in class definition with a wrong-name error.
    assertEquals("[java.lang.NoClassDefFoundError: Bar (wrong name: Probe)]", runAs("tester", misnamed));
    // Source 1, destination 1 and protocol 6 is a filter that anon's policy does not grant.
    Filter other = new Filter(new ListOfRanges(1), new ListOfRanges(1), new All(), new ListOfRanges(6), -1, -1);
    assertEquals("[Requested filter is not acceptable.]", runAs("anon", AgentBytes.request(3, other, "Probe")));
    try (User a = push("tester", 1, 20)) {
      assertEquals(Acknowledgement.class, a.next().getClass());
      // run uses agent id 1, which is already running under a.
      assertEquals("[The same agent is already running!]", run(-1));
      User b = push("tester", 2, 20);
      assertEquals(Acknowledgement.class, b.next().getClass());
      // Agents 1 and 2 now hold both places, so a third request is refused.
      assertEquals("[Not enough agent places free.]", run(-1));
      a.all();
      b.all();
    }
  }

  static String runAs(String user, ExecutionRequest r) throws Exception {
    try (User u = new User(user, node.port)) {
      u.send(3, r);
      return u.all().toString();
    }
  }

  @Test
  void packetsStopAfterCount() throws Exception {
    assertEquals("[Acknowledgement, handled 5 emergency 0, HomeChannel: closing the connection...]", run(5));
  }

  @Test
  void sendHome() throws Exception {
    // Init 1 asks Probe for service 1, which must deliver the Result text home before the
    // connection closes.
    String s = run(2, 1, new Result("hello"));
    assertTrue(s.matches(".*hello.*closing the connection...\\]"), s);
  }

  @Test
  void whereAmI() throws Exception {
    String s = run(2, 2);
    // Service 2 answers with the node id, the organisation and the address.
    assertTrue(s.contains("service 2 [N1, lab, 127.0.0.1]"), s);
  }

  @Test
  void wakeUp() throws Exception {
    String s = run(6, 3, 1, 2);
    assertTrue(s.contains("service 3 [0]") && s.contains("service 3 [1]") && !s.contains("service 3 [2]"), s);
  }

  @Test
  void changeConnection() throws Exception {
    // The node is told to connect back to a server socket on a free local port, and accept yields
    // a User for that inbound connection.
    try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
         User u = push("tester", 1, 5, 4, "127.0.0.1", ss.getLocalPort(), false, false);
         User r = User.accept("tester", ss)) {
      Message m = r.next();
      assertTrue(m instanceof CallBack, "" + m);
      String s = r.all().toString();
      assertTrue(s.contains("service 4 [true]") && s.contains("handled 5"), s);
    }
    // A malformed host makes service 4 itself fail instead of returning a result.
    String s = run(2, 4, "[bad", 1, false, false);
    assertTrue(s.contains("Service failed: Service type: 4"), s);
    s = run(2, 4, "127.0.0.1", 1, false, false);
    assertTrue(s.contains("service 4 [false]"), s);
  }

  @Test
  void stopMe() throws Exception {
    for (int i = 0; i < 3; i++) {
      // Service 0 with no packet limit stops the agent before any packet is handled.
      String s = run(-1, 0); // the agent may end before the ack is sent
      assertTrue(s.contains("Acknowledgement") && s.contains("closing the connection") && !s.contains("handled"), s);
      // ports go round: one of the next two agents listens on the stopped agent's port
      for (int k = 0; k < 2; k++) assertTrue((s = run(2)).contains("handled 2"), s);
    }
  }
}
