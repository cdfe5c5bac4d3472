/*
 * Runs one Probe agent through each of four node packet-source modes and checks that it handles
 * all N packets without emergencies. The mode letter selects the node settings: b and c read the
 * pcap file, d captures live on lo, and e has stubs/vr serve the pcap. Mode d puts stubs first on
 * PATH and sends N UDP datagrams itself. Mode e also checks that an agent sent before vr exists is
 * still acknowledged, and that vr reports N packets sent.
 */
package node;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import filter.*;
import java.io.File;
import java.net.*;
import java.util.Map;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import testutil.*;

/** T-Component modes b-e (README) with the stand-ins in stubs/: the agent gets every packet. */
class TComponentModesTest {
  static final int N = 26; // IPv4 packets in stubs/packets.pcap
  static final int UDP_PORT = 47990;

  /**
   * Live capture counts as possible only when tcpdump compiles a filter for lo and exits 0.
   */
  static boolean canCapture() {
    try {
      return new ProcessBuilder("tcpdump", "-i", "lo", "-d", "ip").start().waitFor() == 0;
    } catch (Exception e) {
      return false;
    }
  }

  @ParameterizedTest
  @ValueSource(strings = {"b local file", "c remote file", "d live", "e VR"})
  void agentGetsEveryPacket(String mode) throws Exception {
    char m = mode.charAt(0);
    Filter f = new Filter(new All(), new All(), new All(), new All(), N, -1);
    Map<String, String> env = Map.of();
    if (m == 'd') {
      assumeTrue(canCapture(), "tcpdump cannot capture on lo here");
      env = Map.of("PATH", new File("stubs").getAbsolutePath() + ":" + System.getenv("PATH"));
      // Live capture also sees other loopback traffic, so the filter admits only UDP to the test
      // port.
      f = new Filter(new All(), new All(), new ListOfRanges(UDP_PORT), new ListOfRanges(17), N, -1);
    }
    // Only b and c get the pcap file, b leaves T_NAME empty, and only e sets T_IS_VIRTUAL.
    NodeProcess node = new NodeProcess(env, "TEST_FILE_NAME=" + (m < 'd' ? "stubs/packets.pcap" : ""),
        "T_NAME=" + (m == 'b' ? "" : "127.0.0.1"), "T_IS_VIRTUAL=" + (m == 'e'));
    Process vr = null;
    try (User u = new User("tester", node.port)) {
      if (m == 'e') {
        try (User early = new User("tester", node.port)) { // no VR yet: acked, the agent waits for packets
          early.send(3, AgentBytes.request(2, f, "Probe"));
          assertEquals("Acknowledgement", "" + early.next());
        }
        // vr listens on the node port plus 1000 and serves the pcap; its first output line signals
        // that it is listening.
        vr = new ProcessBuilder("stubs/vr", "" + (node.port + 1000), "stubs/packets.pcap").start();
        vr.inputReader().readLine(); // listening
      }
      u.send(3, AgentBytes.request(1, f, "Probe"));
      if (m == 'd') {
        // Waits up to about 10 seconds for the capture to start before sending, so no datagram is
        // missed.
        for (int i = 0; i < 100 && !node.log().contains("listening on lo"); i++) Thread.sleep(100);
        try (DatagramSocket s = new DatagramSocket()) {
          for (int i = 0; i < N; i++)
            s.send(new DatagramPacket(new byte[i], i, InetAddress.getByName("127.0.0.1"), UDP_PORT));
        }
      }
      String replies = u.all().toString();
      assertTrue(replies.contains("handled " + N + " emergency 0"), replies + node.log());
      // vr's next line must report that it sent N packets.
      if (vr != null) assertTrue(vr.inputReader().readLine().contains("packets=" + N));
    } finally {
      node.stop();
      if (vr != null) vr.destroy();
    }
  }
}
