package clientserver;

import java.net.Socket;

import node.ExecutionRequestHandler;
import node.Node;
import node.QueryHandler;

/**
 * Handles one user connection: reads one ProtocolObject, decodes it and hands an
 * ExecutionRequest or a Query to its handler. The connection is closed afterwards
 * unless it now forwards an agent's results.
 */
public class UserConnectionHandler {
  protected Node node;

  public UserConnectionHandler(Node node) {
    this.node = node;
  }

  void handleConnection(Socket socket) {
    ServerPOSenderReceiver posr = new ServerPOSenderReceiver(socket, node);
    posr.replying = true;
    ProtocolObject po = posr.receive();
    if (po != null) {
      DecodingResult decoding = new DecodingResult(po, node);
      Message message = decoding.message();
      if (message instanceof ExecutionRequest)
        new ExecutionRequestHandler(node, po.senderID, decoding,
                                    (ExecutionRequest)message, posr);
      else if (message instanceof Query)
        new QueryHandler(node, po.senderID, decoding, (Query)message, posr);
      else
        System.err.println("UserConnectionHandler: no request from " + po.senderID
                           + ": " + message);
    }
    posr.replied();
  }
}
