/*
 * Builds IPPackets from a stream. It first reads an 8-byte timestamp as two 4-byte big-endian
 * numbers (seconds, then microseconds), then reads the payload, and counts every call in
 * packetCntr.
 */
package node;

import java.io.DataInputStream;
import java.io.IOException;

public class PacketFactory {
  protected int bufSize;
  protected byte[] buf;
  protected long packetCntr;

  public IPPacket create(DataInputStream stream, int numBytes) {
    IPPacket packet=null;
    int re;
    // insert now the time: seconds * 1,000,000 + microseconds
    long time = toNumber(4, stream) * ((long) 1000000) + 
                toNumber(4, stream);
    buf = new byte[numBytes];
    try {
      int i=0;
      // A single read may return fewer bytes than asked for, so the loop keeps reading until
      // numBytes bytes have arrived or the stream ends; if it ends early, the packet still gets
      // the whole buffer, with zeros after the bytes that were read.
      while (i < numBytes) {
        re = stream.read(buf, i, (numBytes-i));
        if (re < 0) {
          System.err.println("Too little bytes read. Expecting: "+
                             numBytes+" read: "+i);
          break;
        }
        i += re;
      }
      packet = new IPPacket(buf, time);
    } catch (IOException ie) {
      System.err.println("Error while assembling ip packet: "+ie);
    }
    packetCntr++;
    return packet;
  }

  // reads a big-endian number of len bytes from the packet header:
  protected int toNumber(int len, DataInputStream stream) {
    // Example: the bytes 00 00 01 02 give ((0<<8 + 0)<<8 + 1)<<8 + 2 = 258; no shift is applied
    // after the last byte.
    int retVal=0;
    int i=0;
    while (i < len) {
      try {
        retVal += stream.read();
      } catch (Exception e) {
        System.err.println("Error while reading the header: "+e);
      }
      i++;
      if (i < len) {
        retVal = retVal << 8;
      }
    }
    return retVal;
  }

}
