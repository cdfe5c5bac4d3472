package clientserver;

import java.net.ServerSocket;
import java.net.Socket;

/** Listens at the node's port and hands each connection to the handler on its own thread. */
public class Server {
  protected int port;
  protected UserConnectionHandler handler;

  public Server(int port, UserConnectionHandler handler) {
    this.port = port;
    this.handler = handler;
  }

  /** Accepts users for ever; returns only if the port cannot be opened. */
  public void serverLoop() {
    ServerSocket serverSocket;
    try {
      serverSocket = new ServerSocket(port);
    } catch (Exception e) {
      System.err.println("Server cannot listen at port " + port + ": " + e);
      return;
    }
    System.out.println("Node listening at port " + port);
    while (true) {
      try {
        final Socket socket = serverSocket.accept();
        new Thread(new Runnable() {
          public void run() {
            handler.handleConnection(socket);
          }
        }).start();
      } catch (Exception e) {
        System.err.println("Server: " + e);
      }
    }
  }
}
