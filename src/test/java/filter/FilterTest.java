/*
 * Tests the filter classes in the same process without a running node: inclusive range
 * intersection and emptiness, packet limits combined by and(), packet matching, the customer
 * policy built from config/node.conf, and tcpdump accepting the generated expressions. packet()
 * builds a minimal IPv4 packet so match() can be checked field by field. The tcpdump case is
 * skipped when the binary is absent.
 */
package filter;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.util.Vector;

import node.*;
import org.junit.jupiter.api.Test;
import utils.AddressCalculator;

class FilterTest {
  static int ip(String a) { return AddressCalculator.parseIPaddress(a); }

  /**
   * Destination is always All; only source, ports, protocols and the two limits vary.
   */
  static Filter f(String src, String ports, String protos, int packets, int second) {
    return new Filter(ListOfRanges.parse(src), new All(), ListOfRanges.parse(ports),
                      ListOfRanges.parse(protos), packets, second);
  }

  /** IPv4 packet, header of 5 words, then source and destination port. */
  static IPPacket packet(String src, String dst, int proto, int sport, int dport) {
    byte[] b = new byte[40];
    // 0x45 means version 4 with a 5-word header, so the ports sit at bytes 20 to 23.
    b[0] = 0x45;
    b[9] = (byte) proto;
    for (int i = 0; i < 4; i++) {
      b[12 + i] = (byte) (ip(src) >> (24 - 8 * i));
      b[16 + i] = (byte) (ip(dst) >> (24 - 8 * i));
    }
    b[20] = (byte) (sport >> 8); b[21] = (byte) sport;
    b[22] = (byte) (dport >> 8); b[23] = (byte) dport;
    return new IPPacket(b, 0);
  }

  @Test
  void intersectionEmptinessAndLimits() {
    ListOfRanges nets = ListOfRanges.parse("10.0.0.0-10.0.0.255, 100.0.0.0-200.0.0.0");
    assertTrue(nets.contains(ip("150.1.2.3")) && nets.contains(ip("10.0.0.7")));
    assertFalse(nets.contains(ip("201.0.0.0")) || nets.contains(ip("9.255.255.255")));
    ListOfRanges cut = nets.and(new ListOfRanges(ip("10.0.0.200"), ip("120.0.0.0")));
    assertTrue(cut.contains(ip("10.0.0.200")) && cut.contains(ip("110.0.0.0")));
    assertFalse(cut.contains(ip("10.0.0.199")) || cut.contains(ip("50.0.0.0")));
    assertTrue(new ListOfRanges(5).and(new ListOfRanges(6, 9)).isEmpty());
    // The wildcard also covers negative values such as -3.
    assertTrue(ListOfRanges.parse("*").and(new ListOfRanges(-3)).contains(-3));

    // One side limits only packets, the other only seconds; and() keeps the 10.
    Filter a = f("*", "*", "6", 10, -1).and(f("*", "*", "*", -1, 3));
    assertEquals(10, a.packets().getNr());
    // The smaller of two packet limits wins, 7; when both sides are -1 the result stays -1.
    assertEquals(7, f("*", "*", "*", 7, -1).and(f("*", "*", "*", 9, -1)).packets().getNr());
    assertEquals(-1, f("*", "*", "*", -1, -1).and(f("*", "*", "*", -1, 4)).packets().getNr());
    assertFalse(a.isEmpty());
    // Protocol 6 and protocol 17 share nothing, so the combined filter is empty.
    assertTrue(a.and(f("*", "*", "17", -1, -1)).isEmpty());
  }

  @Test
  void matchChecksAddressesProtocolAndTcpUdpPorts() {
    Filter web = f("10.0.0.0-10.0.0.255", "80", "*", -1, -1);
    assertTrue(web.match(packet("10.0.0.5", "1.2.3.4", 6, 80, 4000)));
    // The port may be either the source or the destination port.
    assertTrue(web.match(packet("10.0.0.5", "1.2.3.4", 17, 4000, 80)));
    assertFalse(web.match(packet("10.0.0.5", "1.2.3.4", 6, 81, 4000)));
    assertFalse(web.match(packet("10.0.1.5", "1.2.3.4", 6, 80, 80)));
    // For ICMP (protocol 1) the port list is not applied.
    assertTrue(web.match(packet("10.0.0.5", "1.2.3.4", 1, 0, 0)));  // no ports outside TCP and UDP
    assertFalse(f("*", "*", "50-51", -1, -1).match(packet("10.0.0.5", "1.2.3.4", 52, 0, 0)));
    assertTrue(f("*", "*", "*", -1, -1).match(new IPPacket(new byte[40], 0)));
  }

  @Test
  void customerPolicyGrantsHomeNetsIpsecAndIkeAndRefusesTheRest() {
    Node node = new Node("config/node.conf");
    Policy p = new CustomerPolicyGen(node).getPolicyFor(new Profile("alice",
        ListOfRanges.parse("127.0.1.0-127.0.1.255"), null, new Vector()));
    Filter home = p.getFirstMatchingFilter(
        new Filter(new All(), new ListOfRanges(ip("127.0.1.9")), new All(), new All(), 5, -1));
    assertTrue(home.match(packet("127.0.1.2", "127.0.1.9", 6, 1, 2)));
    assertFalse(home.match(packet("127.0.2.2", "127.0.1.9", 6, 1, 2)));
    assertEquals(5, home.packets().getNr());
    Filter esp = p.getFirstMatchingFilter(f("8.8.8.8", "*", "*", -1, -1));
    // Protocol 50 (ESP) is granted from any address, but UDP to 500 is not covered by this filter.
    assertTrue(esp.match(packet("8.8.8.8", "1.2.3.4", 50, 0, 0)));
    assertFalse(esp.match(packet("8.8.8.8", "1.2.3.4", 17, 500, 500)));
    Filter ike = p.getFirstMatchingFilter(f("8.8.8.8", "*", "17", -1, -1));
    // A UDP request gets the IKE filter, which needs source port 500.
    assertTrue(ike.match(packet("8.8.8.8", "1.2.3.4", 17, 500, 9)));
    assertFalse(ike.match(packet("8.8.8.8", "1.2.3.4", 17, 501, 9)));
    assertNull(p.getFirstMatchingFilter(f("127.0.2.1", "80", "6", -1, -1)));
  }

  @Test
  void tcpdumpCompilesTheExpressions() throws Exception {
    // Skips the test when no tcpdump binary exists in either usual location.
    assumeTrue(new File("/usr/bin/tcpdump").exists() || new File("/usr/sbin/tcpdump").exists());
    assertEquals("ip", f("*", "*", "*", -1, -1).toTcpDumpArgs());
    Filter[] fs = { f("100.0.0.0-200.0.0.0,10.0.0.1", "500,1000-2000", "6-17", 1, 1),
                    f("-5-5", "*", "50-51", -1, -1) };
    for (Filter x : fs) {
      // tcpdump -d compiles the expression without capturing, so exit code 0 means the syntax was
      // accepted.
      Process p = new ProcessBuilder("tcpdump", "-d", x.toTcpDumpArgs())
          .redirectErrorStream(true).start();
      String out = new String(p.getInputStream().readAllBytes());
      assertEquals(0, p.waitFor(), x.toTcpDumpArgs() + "\n" + out);
    }
  }
}
