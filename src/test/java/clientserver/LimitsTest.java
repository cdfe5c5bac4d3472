/*
 * Checks emergency handling and resource control on a node started with tight limits: critical
 * queue length 0, a time-to-live of 3, 500 for execution time and 100 for the control interval.
 * Because every handled packet counts as an emergency, agents leave the node congested.
 * awaitUncongested therefore runs before each test, and again inside tests, until the policy text
 * no longer mentions congestion. push and last send a Probe request and return only its final
 * reply.
 */
package clientserver;

import static org.junit.jupiter.api.Assertions.*;

import filter.*;
import java.util.List;
import org.junit.jupiter.api.*;
import testutil.*;

/** emergencyHandle and resource control on a node with small limits. */
class LimitsTest {
  static NodeProcess node;

  @BeforeAll
  static void start() throws Exception {
    node = new NodeProcess("CRITICAL_Q_LEN=0", "TIME_TO_LIVE=3", "MAX_EXEC_TIME=500",
        "MAX_BURST_LEN=100000", "CONTROL_INTERVAL=100");
  }

  @AfterAll
  static void stop() throws Exception { node.stop(); }

  /** Every handled packet is an emergency here, which congests the node while such an agent runs. */
  @BeforeEach
  void awaitUncongested() throws Exception {
    // Polls at most 50 times, 100 ms apart, so about 5 seconds, then continues even if the node is
    // still congested.
    for (int i = 0; i < 50 && JobsTest.ask(node, "tester", 2).contains("congested"); i++) Thread.sleep(100);
  }

  static User push(int id, int packets, Object... init) throws Exception { return push("tester", id, packets, init); }

  static User push(String user, int id, int packets, Object... init) throws Exception {
    User u = new User(user, node.port);
    u.send(3, AgentBytes.request(id, new Filter(new All(), new All(), new All(), new All(), packets, -1), "Probe", init));
    return u;
  }

  static String last(User u) throws Exception {
    try (u) {
      List<Message> l = u.all();
      // Returns the final reply, which is where the node states why an agent stopped.
      return l.get(l.size() - 1).toString();
    }
  }

  @Test
  void emergencyHandleFromCriticalQueueLength() throws Exception {
    try (User u = push(1, 3)) {
      // With a critical queue length of 0, all 3 handled packets are counted as emergencies.
      assertTrue(u.all().toString().contains("handled 0 emergency 3"));
    }
  }

  @Test
  void resourceControl() throws Exception {
    // The "burn" init makes Probe use up its CPU time, so the node stops it.
    assertEquals("Agent is stopped because:\nAgent consumed all its CPU time.", last(push(2, -1, "burn")));
    awaitUncongested();
    User mem = push(3, -1, "mem");
    // Strips the trailing figure so only the memory-limit message is compared.
    assertEquals("Agent is stopped because:\nAgent uses too much memory: ", last(mem).replaceAll("\\d+$", ""));
    User idle = push(1, -1);
    assertEquals(Acknowledgement.class, idle.next().getClass());
    // The 500 ms wait lets congestion set in, so a new request is refused.
    Thread.sleep(500);
    assertEquals("Authorisation failed because the node is currently congested.", last(push(4, 3)));
    // The idle agent is stopped once its time-to-live of 3 expires.
    assertEquals("Agent is stopped because:\nAgent livetime has expired.", last(idle));
  }

  /** A packet agent's emergencies congest the node: the burning agent is rated worst and killed, each round anew. */
  @Test
  void congestionKillsTheWorstEachRound() throws Exception {
    // Runs the burner once under the lower-priority user anon and once under tester; it must be
    // the agent killed each time.
    for (String user : new String[] {"anon", "tester"}) { // anon's priority is the lower
      awaitUncongested();
      User burner = push(user, 5, -1, "burn");
      User flood = push(6, 20);
      String s = last(burner);
      assertTrue(s.startsWith("Agent is stopped because:\nAgent does not make fair usage of the CPU!"), user + ": " + s);
      last(flood);
    }
  }
}
