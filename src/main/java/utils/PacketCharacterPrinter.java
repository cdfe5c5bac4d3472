package utils;

import node.IPPacket;

/** Prints the header fields of a packet and its data as characters ('.' where not printable). */
public class PacketCharacterPrinter implements PacketPrinter {

  public String toString(IPPacket p) {
    StringBuffer sb = new StringBuffer("IP Packet from: ");
    sb.append(AddressCalculator.toDotted(p.source()));
    sb.append(" to: ").append(AddressCalculator.toDotted(p.destination()));
    sb.append(" proto: ").append(p.proto());
    sb.append(" len: ").append(p.len());
    sb.append(" time: ").append(p.timeStamp);
    sb.append(" data:\n");
    for (int i = p.headerLen() * 4; i < p.bytes.length; i++) {
      char c = (char)(p.bytes[i] & 0xFF);
      sb.append(c >= 32 && c < 127 ? c : '.');
    }
    return sb.toString();
  }
}
