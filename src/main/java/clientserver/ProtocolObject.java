package clientserver;

import java.io.Serializable;

/**
 * What travels between a user and the node. type: 1 Query, 2 QueryResult,
 * 3 ExecutionRequest, 4 Acknowledgement/Nacknowledgement, 5 Result, 7 CallBack.
 * encoding: 0 plain (message set), 1 encrypted, 2 signed: then message is null and
 * coded holds gpg's output for the serialized message.
 */
public class ProtocolObject implements Serializable {
  public String senderID;
  public byte encoding;
  public byte type;
  public Message message;
  public byte[] coded;

  public ProtocolObject(String senderID, byte encoding, byte type, Message message) {
    this.senderID = senderID;
    this.encoding = encoding;
    this.type = type;
    this.message = message;
  }
}
