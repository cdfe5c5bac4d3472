/*
 * Runs the gpg authentication cases against one shared node process started in a fresh GNUPGHOME.
 * start makes the keyring and keys before the node launches, and stop kills gpg-agent before
 * deleting the directory. push is the single entry point: it sends a Probe execution request
 * either unsigned, signed, or signed and encrypted to N1. The test and User share the same
 * keyring. The stopping test is ordered last because it ends the node that the other tests need.
 */
package clientserver;

import static org.junit.jupiter.api.Assertions.*;

import filter.All;
import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.Map;
import org.junit.jupiter.api.*;
import testutil.*;

/** gpg: signed requests, signed and encrypted changes of connection, the super user stopping agents and the node; keys N1, alice and root in a temporary GNUPGHOME. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AuthTest {
  static NodeProcess node;
  static String home;

  static void gpg(String... args) throws Exception {
    // Merges gpg's stderr into home/log and waits for the process, but its exit code is never
    // checked.
    ProcessBuilder pb = new ProcessBuilder(args).redirectErrorStream(true).redirectOutput(new File(home, "log"));
    pb.environment().put("GNUPGHOME", home);
    pb.start().waitFor();
  }

  @BeforeAll
  static void start() throws Exception {
    // Assigning User.gnupgHome as well makes the client sign and encrypt with the same keyring the
    // node reads.
    home = User.gnupgHome = Files.createTempDirectory("g").toString();
    // Batch mode with loopback pinentry takes the passphrase from the command line; alice and root
    // get empty passphrases.
    for (String[] k : new String[][] {{"N1", "n1-passphrase"}, {"alice", ""}, {"root", ""}})
      gpg("gpg", "--batch", "--pinentry-mode", "loopback", "--passphrase", k[1], "--quick-gen-key", k[0], "future-default", "default", "never");
    node = new NodeProcess(Map.of("GNUPGHOME", home));
  }

  @AfterAll
  static void stop() throws Exception {
    node.stop();
    // Stops the agent that gpg started for this home before rm deletes the directory.
    gpg("gpgconf", "--kill", "gpg-agent");
    gpg("rm", "-rf", home);
  }

  /**
   * encoding 0 sends plain, 2 sends signed by signer, and any other value sends signed and
   * encrypted to N1; packets caps the agent's filter.
   */
  static User push(String user, int encoding, String signer, int packets, Object... init) throws Exception {
    User u = new User(user, node.port);
    ExecutionRequest r = AgentBytes.request(1, new filter.Filter(new All(), new All(), new All(), new All(), packets, -1), "Probe", init);
    if (encoding == 0) u.send(3, r);
    else if (encoding == 2) u.send(3, r, 2, "--sign", "-u", signer);
    else u.send(3, r, 1, "--sign", "-u", signer, "--encrypt", "-r", "N1");
    return u;
  }

  static String replies(User u) throws Exception {
    try (u) { return u.all().toString(); }
  }

  @Test
  void signedRequests() throws Exception {
    for (int enc = 1; enc <= 2; enc++) {
      String s = replies(push("alice", enc, "alice", 2));
      assertTrue(s.startsWith("[Acknowledgement, handled 0"), s); // the dummy's packets are not from alice's nets
    }
    // An unsigned request from alice is refused, because her user entry requires authentication.
    assertEquals("[Authentication missing but required for user alice!]", replies(push("alice", 0, null, 2)));
    String s = replies(push("alice", 2, "root", 2));
    // A signature by root on a request sent as alice is refused.
    assertTrue(s.startsWith("[Signed by root") && s.endsWith("instead of alice!]"), s);
  }

  @Test
  void changeConnectionCoded() throws Exception {
    for (int enc = 1; enc <= 3; enc++) // 3: encrypted without a receiver id, for the owner, to the server given
      try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
           User u = enc == 3 ? push("alice", 2, "alice", 3, 4, "127.0.0.1", ss.getLocalPort(), true, false)
               : push("alice", 2, "alice", 3, 4, "127.0.0.1", ss.getLocalPort(), enc == 1, enc == 2, "alice");
           User r = User.accept("alice", ss)) {
        assertTrue(r.next() instanceof CallBack);
        // A signed callback reports GOODSIG; the encrypted variants report DECRYPTION_OKAY
        // instead.
        assertTrue(r.status.contains(enc == 2 ? "GOODSIG" : "DECRYPTION_OKAY"), r.status);
        assertTrue(enc != 2 || r.status.contains(" N1\n"), r.status);
        String s = r.all().toString();
        assertTrue(s.contains("handled 0 emergency 0"), s);
      }
  }

  @Test
  @Order(Integer.MAX_VALUE)
  void superUserStopsAgentsAndNode() throws Exception {
    // With packets -1 this agent keeps running until something stops it.
    User a = push("alice", 2, "alice", -1);
    assertEquals(Acknowledgement.class, a.next().getClass());
    // root's signed request with init 555 must end alice's running agent, which closes her
    // connection.
    replies(push("root", 2, "root", -1, 555));
    assertTrue(replies(a).endsWith("closing the connection...]"));
    // The request with init 666 must make the node process exit with code 0.
    replies(push("root", 2, "root", -1, 666));
    assertEquals(0, node.exitCode(10));
  }
}
