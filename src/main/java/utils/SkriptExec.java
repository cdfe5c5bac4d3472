package utils;

import java.io.IOException;

/** Runs shell commands for the node. */
public class SkriptExec {

  /**
   * Runs /bin/sh -c command; its output goes to the node's stdout/stderr.
   * @param waitFor true: return when the process has ended; false: return once it is started
   */
  public static void executeScript(String command, boolean waitFor) {
    System.out.println("Executing: " + command);
    try {
      Process p = new ProcessBuilder("/bin/sh", "-c", command).inheritIO().start();
      if (waitFor)
        p.waitFor();
    } catch (IOException ioe) {
      System.err.println("SkriptExec failed: " + ioe);
    } catch (InterruptedException ie) {}
  }
}
