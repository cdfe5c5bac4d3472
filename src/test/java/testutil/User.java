package testutil;

import clientserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

/** A user program: one connection, ProtocolObjects out, replies in; gpg runs with User.gnupgHome. */
public class User implements Closeable {
  public static String gnupgHome;
  public final String id;
  public String status = "";            // gpg status lines of the last decoded reply
  final Socket socket;
  final ObjectOutputStream out;
  ObjectInputStream in;

  public User(String id, int port) throws IOException { this(id, new Socket("127.0.0.1", port)); }

  User(String id, Socket s) throws IOException {
    this.id = id;
    socket = s;
    socket.setSoTimeout(30000);
    out = new ObjectOutputStream(s.getOutputStream());
    out.flush();
  }

  /** Waits (30 s) for the node to connect to ss, as a CHANGE_CONNECTION receiver. */
  public static User accept(String id, ServerSocket ss) throws IOException {
    ss.setSoTimeout(30000);
    return new User(id, ss.accept());
  }

  public void send(int type, Message m) throws Exception { send(type, m, 0); }

  /** encoding 1 or 2: the serialized message run through gpg with gpgArgs, e.g. "--sign", "-u", "alice". */
  public void send(int type, Message m, int encoding, String... gpgArgs) throws Exception {
    ProtocolObject po = new ProtocolObject(id, (byte) encoding, (byte) type, encoding == 0 ? m : null);
    if (encoding != 0) {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      new ObjectOutputStream(b).writeObject(m);
      po.coded = gpg(b.toByteArray(), gpgArgs);
    }
    out.writeObject(po);
    out.flush();
  }

  /** The next reply's message, decoded (gpg status in status); null at the end of the connection. */
  public Message next() throws Exception {
    try {
      if (in == null) in = new ObjectInputStream(socket.getInputStream());
      ProtocolObject po = (ProtocolObject) in.readObject();
      if (po.encoding == 0) return po.message;
      return (Message) new ObjectInputStream(new ByteArrayInputStream(gpg(po.coded, "--decrypt"))).readObject();
    } catch (EOFException | SocketException e) {
      return null;
    }
  }

  /** The replies up to the end of the connection (the node closes it after a last Result). */
  public List<Message> all() throws Exception {
    List<Message> l = new ArrayList<>();
    for (Message m; (m = next()) != null; ) l.add(m);
    return l;
  }

  /** Runs gpg (keys without passphrase) on input; sets status. */
  public byte[] gpg(byte[] input, String... args) throws Exception {
    File i = File.createTempFile("gpg", ".in"), o = new File(i + ".out"), st = new File(i + ".st");
    Files.write(i.toPath(), input);
    List<String> cmd = new ArrayList<>(List.of("gpg", "--batch", "--yes", "--pinentry-mode", "loopback",
        "--passphrase", "", "--trust-model", "always", "--status-fd", "2", "-o", o.getPath()));
    cmd.addAll(List.of(args));
    cmd.add(i.getPath());
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(st);
    if (gnupgHome != null) pb.environment().put("GNUPGHOME", gnupgHome);
    pb.start().waitFor();
    status = Files.readString(st.toPath());
    byte[] r = o.exists() ? Files.readAllBytes(o.toPath()) : null;
    i.delete(); o.delete(); st.delete();
    return r;
  }

  public void close() throws IOException { socket.close(); }
}
