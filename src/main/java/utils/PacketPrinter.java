package utils;

import node.IPPacket;

/** Makes a readable text of an IP packet. */
public interface PacketPrinter {
  String toString(IPPacket p);
}
