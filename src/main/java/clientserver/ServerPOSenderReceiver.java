package clientserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import node.Node;

/**
 * Sends and receives ProtocolObjects on one connection (one object stream per direction).
 * After setEncoding(1, id) every object sent is encrypted for id, after setEncoding(2, ..)
 * signed with the node's key. A last Result closes the connection.
 */
public class ServerPOSenderReceiver {
  protected Socket socket;
  protected Node node;
  protected ObjectOutputStream out;
  protected ObjectInputStream in;
  protected byte encoding = 0;
  protected String receiverID;
  protected boolean forwarding = false;
  protected boolean lastSent = false;
  // true while a user's request is being answered on this connection
  boolean replying = false;

  public ServerPOSenderReceiver(Socket socket, Node node) {
    this.socket = socket;
    this.node = node;
    try {
      out = new ObjectOutputStream(socket.getOutputStream());
      out.flush();
    } catch (Exception e) {
      System.err.println("ServerPOSenderReceiver: cannot open the connection: " + e);
    }
  }

  /** 1: encrypt for receiverID, 2: sign with the node's key, 0: plain. */
  public void setEncoding(byte encoding, String receiverID) {
    this.encoding = encoding;
    this.receiverID = receiverID;
  }

  /** The connection stays open after the reply and carries the agent's Results. */
  public void startForwarding() {
    forwarding = true;
  }

  /**
   * The reply is sent: the connection closes unless it forwards an agent's Results and the
   * agent's last Result has not been sent before the reply.
   */
  synchronized void replied() {
    replying = false;
    if (!forwarding || lastSent)
      close();
  }

  /** Sends a Result from this node (type 5). */
  public boolean send(Result result) {
    return send(new ProtocolObject(node.NODE_ID(), (byte)0, (byte)5, result));
  }

  public synchronized boolean send(ProtocolObject po) {
    boolean last = po.message instanceof Result && ((Result)po.message).isLast();
    try {
      if (encoding != 0) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream oo = new ObjectOutputStream(bytes);
        oo.writeObject(po.message);
        oo.close();
        String[] args = encoding == 1
          ? new String[] {"--encrypt", "-r", receiverID}
          : new String[] {"--local-user", node.NODE_ID(), "--sign"};
        byte[] coded = gpg(node, args, bytes.toByteArray(), new StringBuffer());
        if (coded == null)
          return false;
        po = new ProtocolObject(po.senderID, encoding, po.type, null);
        po.coded = coded;
      }
      out.writeObject(po);
      out.flush();
      out.reset();
    } catch (Exception e) {
      System.err.println("ServerPOSenderReceiver: sending failed: " + e);
      return false;
    }
    if (last) {
      lastSent = true;
      if (!replying)
        close();
    }
    return true;
  }

  /** Reads one ProtocolObject; null if none arrives. */
  ProtocolObject receive() {
    try {
      if (in == null)
        in = new ObjectInputStream(socket.getInputStream());
      return (ProtocolObject)in.readObject();
    } catch (Exception e) {
      System.err.println("ServerPOSenderReceiver: receiving failed: " + e);
      return null;
    }
  }

  void close() {
    try {
      socket.close();
    } catch (Exception e) {}
  }

  /**
   * Runs gpg (batch, passphrase PASSPHRASE) on input with its files under PGP_TMP_PATH;
   * gpg's status lines are appended to status. Returns gpg's output, null if it made none.
   */
  static byte[] gpg(Node node, String[] args, byte[] input, StringBuffer status) {
    File dir = new File(node.PGP_TMP_PATH());
    dir.mkdirs();
    File inFile = null, outFile = null;
    try {
      inFile = File.createTempFile("pgp", ".in", dir);
      outFile = new File(inFile.getPath() + ".out");
      FileOutputStream fo = new FileOutputStream(inFile);
      fo.write(input);
      fo.close();
      Vector cmd = new Vector(Arrays.asList(new String[] {"gpg", "--batch", "--yes",
          "--pinentry-mode", "loopback", "--passphrase", node.PASSPHRASE(),
          "--trust-model", "always", "--status-fd", "1", "--output", outFile.getPath()}));
      cmd.addAll(Arrays.asList(args));
      cmd.add(inFile.getPath());
      Process p = new ProcessBuilder(cmd)
        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
      status.append(new String(p.getInputStream().readAllBytes()));
      p.waitFor();
      return outFile.length() > 0 ? Files.readAllBytes(outFile.toPath()) : null;
    } catch (Exception e) {
      System.err.println("gpg failed: " + e);
      return null;
    } finally {
      if (inFile != null)
        inFile.delete();
      if (outFile != null)
        outFile.delete();
    }
  }
}
