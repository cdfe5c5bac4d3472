/*
 * Starts a node process, keeps a Probe agent running on service 2 over one connection, and sends a
 * second agent that writes a file. The file-writing agent must be stopped with a security
 * violation and must leave no file, while the running-agents query still lists Probe.
 */
package node;

import static org.junit.jupiter.api.Assertions.*;

import clientserver.Query;
import filter.*;
import java.io.File;
import org.junit.jupiter.api.Test;
import testutil.*;

/** The security manager, through a node started as a separate process. */
class SecurityTest {

  @Test
  void agentWritingAFileIsStoppedWhileAServiceAgentRuns() throws Exception {
    NodeProcess node = new NodeProcess();
    Filter all = new Filter(new All(), new All(), new All(), new All(), -1, -1);
    File f = new File("target/nodes/agent-wrote.txt").getAbsoluteFile();
    f.delete();
    try (User good = new User("tester", node.port); User bad = new User("tester", node.port)) {
      good.send(3, AgentBytes.request(1, all, "Probe", 2));
      // Reads two replies: the acknowledgement and the service 2 answer.
      String replies = "" + good.next() + good.next();
      assertTrue(replies.contains("service 2 [N1"), replies);

      // The agent gets the target path as its init argument; the file was deleted beforehand so
      // its absence proves the write was blocked.
      bad.send(3, AgentBytes.request(2, all, "FileWriterAgent", f.getPath()));
      String s = bad.all().toString();
      assertTrue(s.contains("Node security violation"), s);
      assertFalse(f.exists());

      try (User u = new User("tester", node.port)) {
        // Query type 1 lists the running agents.
        u.send(1, new Query(1));
        String running = u.next().toString();
        assertTrue(running.contains("class Probe") && !running.contains("FileWriterAgent"), running);
      }
    } finally {
      node.stop();
    }
  }
}
