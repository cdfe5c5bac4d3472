package config;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a node's config file: a KEY=VALUE line each, '#' comments and blank lines ignored; keys
 * and values are trimmed, a value may be empty.
 */
public class NodeConfigManager {
  protected String fileName;

  public NodeConfigManager(String fileName) {
    this.fileName = fileName;
  }

  /**
   * A missing or unreadable file only prints an error: the config is then empty (or holds the
   * lines read so far), and the node exits on the first key it misses.
   */
  public ConfigObject defaultConfig() {
    ConfigObject config = new ConfigObject();
    try {
      BufferedReader in = new BufferedReader(new FileReader(fileName));
      String line;
      while ((line = in.readLine()) != null) {
        line = line.trim();
        int eq = line.indexOf('=');
        if (line.startsWith("#") || eq < 0)
          continue;
        config.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
      }
      in.close();
    } catch (IOException e) {
      System.err.println("Cannot read the config file " + fileName + ": " + e);
    }
    return config;
  }
}
