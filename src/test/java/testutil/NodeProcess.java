/*
 * Launches a node in its own JVM for tests. It rewrites config/node.conf with the overrides
 * applied into a temp file under target/nodes, and looks up the node's port in the lookup table
 * that this config names. It waits for that port to be free, starts the node, and then waits until
 * the node accepts connections. The node's output goes to a .log file next to the config, which
 * callers can read before they collect the exit code or stop the node.
 */
package testutil;

import java.io.*;
import java.net.Socket;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

/** A node started by the README command on config/node.conf with KEY=VALUE overrides ("KEY" alone drops it). */
public class NodeProcess {
  public final Process process;
  public final int port;
  public final File log;

  public NodeProcess(String... overrides) throws Exception { this(Map.of(), overrides); }

  /** env: extra environment of the node process (e.g. GNUPGHOME). */
  public NodeProcess(Map<String, String> env, String... overrides) throws Exception {
    Map<String, String> over = new LinkedHashMap<>();
    // A key without '=' maps to null, which removes that key without adding a new value; "A=b=c"
    // gives key A and value "b=c".
    for (String o : overrides) over.put(o.split("=")[0], o.contains("=") ? o.substring(o.indexOf('=') + 1) : null);
    StringBuilder sb = new StringBuilder();
    for (String line : Files.readAllLines(Path.of("config/node.conf"))) {
      // Comment lines and lines without '=' keep a null key and are copied unchanged.
      String key = line.contains("=") && !line.startsWith("#") ? line.substring(0, line.indexOf('=')).trim() : null;
      if (key != null && over.containsKey(key)) continue;
      sb.append(line).append('\n');
    }
    // Overridden keys are added at the end, in argument order.
    over.forEach((k, v) -> { if (v != null) sb.append(k).append('=').append(v).append('\n'); });
    Properties conf = new Properties();
    // Parsing the rewritten text lets the port lookup see the overridden NODE_ID and table.
    conf.load(new StringReader(sb.toString()));
    Files.createDirectories(Path.of("target/nodes"));
    File cf = File.createTempFile("node", ".conf", new File("target/nodes"));
    Files.writeString(cf.toPath(), sb);
    log = new File(cf.getPath().replace(".conf", ".log"));
    port = portOf(conf.getProperty("NODE_ID"), conf.getProperty("NODE_LOOKUP_TABLE"));
    // Waits up to 5 s (50 × 100 ms) for an earlier node to release the port; a port of -1 skips
    // the wait and the check.
    for (int i = 0; port > 0 && accepts() && i < 50; i++) Thread.sleep(100);
    if (port > 0 && accepts()) throw new IllegalStateException("port " + port + " busy");
    ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-cp", "target/classes", "node.Node", cf.getPath()).redirectErrorStream(true).redirectOutput(log);
    pb.environment().putAll(env);
    process = pb.start();
    // Polls for up to 20 s and stops early once the node accepts connections or the process exits.
    for (int i = 0; port > 0 && i < 200 && process.isAlive() && !accepts(); i++) Thread.sleep(100);
  }

  static int portOf(String id, String table) throws IOException {
    if (id == null || table == null || !new File(table).exists()) return -1;
    for (String line : Files.readAllLines(Path.of(table))) {
      String[] f = line.trim().split("\\s+");
      // Table lines are whitespace-separated, with the id in the first field and the port in the
      // third; lines with fewer than three fields are skipped.
      if (f.length > 2 && f[0].equals(id)) return Integer.parseInt(f[2]);
    }
    return -1;
  }

  boolean accepts() {
    try (Socket s = new Socket("127.0.0.1", port)) { return true; } catch (IOException e) { return false; }
  }

  public String log() throws IOException { return Files.readString(log.toPath()); }

  /** Exit code, or -1 if the node still runs after timeout seconds. */
  public int exitCode(int seconds) throws InterruptedException {
    return process.waitFor(seconds, TimeUnit.SECONDS) ? process.exitValue() : -1;
  }

  public void stop() throws InterruptedException {
    process.destroy();
    // If the process has not exited 5 s after a normal destroy, it is killed forcibly.
    if (!process.waitFor(5, TimeUnit.SECONDS)) process.destroyForcibly().waitFor();
  }
}
