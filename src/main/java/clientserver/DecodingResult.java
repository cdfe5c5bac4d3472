package clientserver;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

import node.Node;

/**
 * A received ProtocolObject decoded: its message and, for a signature gpg verified
 * (GOODSIG and VALIDSIG), the signer's user id. A signature that does not verify counts
 * as none.
 */
public class DecodingResult {
  protected Message message;
  protected String signer;

  public DecodingResult(ProtocolObject po, Node node) {
    if (po.encoding == 0) {
      message = po.message;
      return;
    }
    StringBuffer status = new StringBuffer();
    byte[] plain = ServerPOSenderReceiver.gpg(node, new String[] {"--decrypt"},
                                              po.coded, status);
    try {
      message = (Message)new ObjectInputStream(new ByteArrayInputStream(plain)).readObject();
    } catch (Exception e) {
      System.err.println("Cannot decode the message of " + po.senderID + ": " + e);
    }
    String s = status.toString();
    int i = s.indexOf("[GNUPG:] GOODSIG ");
    if (i >= 0 && s.indexOf("[GNUPG:] VALIDSIG ") >= 0) {
      String line = s.substring(i + 17, s.indexOf('\n', i));
      signer = line.substring(line.indexOf(' ') + 1);
    }
  }

  public Message message() {
    return message;
  }

  public boolean isSigned() {
    return signer != null;
  }

  public String signedBy() {
    return signer;
  }
}
