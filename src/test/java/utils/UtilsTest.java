/*
 * Tests blocking and fill tracking in ObjectQueue, and the big-endian decoding of IP header fields
 * in IPPacket.
 */
package utils;

import static org.junit.jupiter.api.Assertions.*;

import node.IPPacket;
import org.junit.jupiter.api.Test;

class UtilsTest {

  @Test
  void putWaitsWhileFullAndGetWaitsWhileEmpty() throws Exception {
    ObjectQueue q = new ObjectQueue(1);
    Object[] got = new Object[1];
    Thread getter = new Thread(() -> got[0] = q.get());
    getter.start();
    // A 200 ms join that times out with the thread still alive shows that get blocks on an empty
    // queue.
    getter.join(200);
    assertTrue(getter.isAlive());
    q.put("a");
    getter.join(2000);
    assertEquals("a", got[0]);

    // With capacity 1, the queue is now full, so the put of "c" must block until "b" is taken.
    q.put("b");
    Thread putter = new Thread(() -> q.put("c"));
    putter.start();
    putter.join(200);
    assertTrue(putter.isAlive());
    assertEquals("b", q.get());
    putter.join(2000);
    assertFalse(putter.isAlive());
    assertEquals("c", q.get());
  }

  @Test
  void changedSinceLastIsTheChangeOfTheFillLevel() {
    ObjectQueue q = new ObjectQueue(5);
    q.put("a");
    q.put("b");
    q.put("c");
    assertEquals(3, q.changedSinceLast());
    q.get();
    // The result is the change in fill level since the previous call: 0 to 3 gives 3, then 3 to 2
    // gives -1, and no change gives 0.
    assertEquals(-1, q.changedSinceLast());
    assertEquals(0, q.changedSinceLast());
  }

  @Test
  void ipPacketFieldsAreInNetworkOrder() {
    byte[] b = new byte[28];
    b[0] = 0x45;
    b[2] = 0x05; b[3] = 0x78;            // total length 1400
    b[9] = 6;                            // TCP
    byte[] addrs = {(byte)200, 100, 50, 25, 127, 0, 0, 1};
    System.arraycopy(addrs, 0, b, 12, 8);
    b[20] = (byte)0xC3; b[21] = 0x50;    // source port 50000
    b[23] = 80;                          // destination port 80
    IPPacket p = new IPPacket(b, 0L);

    assertEquals(1400, p.len());
    assertEquals(6, p.proto());
    assertEquals(AddressCalculator.parseIPaddress("200.100.50.25"), p.source());
    assertEquals(AddressCalculator.parseIPaddress("127.0.0.1"), p.destination());
    assertEquals(0x7F000001, p.destination());
    assertEquals("200.100.50.25", AddressCalculator.toDotted(p.source()));
    // Bytes C3 50 at offset 20 are read as an unsigned big-endian number, which gives 50000.
    assertEquals(50000, p.toPositiveNumber(20, 2));
    assertEquals(80, p.toPositiveNumber(22, 2));
  }
}
