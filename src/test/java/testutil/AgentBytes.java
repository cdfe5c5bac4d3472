/*
 * Builds an ExecutionRequest for a test agent: it compiles the agent's source into a fresh temp
 * directory, then adds the name and bytes of each class file produced, with the main class first.
 */
package testutil;

import clientserver.*;
import filter.Filter;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import javax.tools.ToolProvider;

/** Compiles src/test/resources/agents/NAME.java against target/classes into pushed class bytes. */
public class AgentBytes {
  /** An ExecutionRequest for agent NAME (main class first, then its other classes). */
  public static ExecutionRequest request(int id, Filter filter, String name, Object... initValues) throws Exception {
    Path dir = Files.createTempDirectory("agent");
    // The compiler returns a non-zero code when compilation fails.
    if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-XDsuppressNotes", "-d", dir.toString(),
        "-cp", "target/classes", "src/test/resources/agents/" + name + ".java") != 0)
      throw new IllegalStateException("agent " + name + " does not compile");
    ExecutionRequest r = new ExecutionRequest();
    r.ID = id;
    r.filter = filter;
    r.initValues = new Vector<>(List.of(initValues));
    List<Path> files = new ArrayList<>();
    Files.walk(dir).filter(p -> p.toString().endsWith(".class")).forEach(files::add);
    // Sorting on a boolean puts false before true, so NAME.class comes first; the sort is stable,
    // so the other classes keep their walk order.
    files.sort(Comparator.comparing(p -> !p.getFileName().toString().equals(name + ".class")));
    for (Path p : files) {
      String c = dir.relativize(p).toString();
      // Dropping the 6-character ".class" suffix and turning path separators into dots gives the
      // binary name, so a/b/C$1.class becomes a.b.C$1.
      r.classNames.add(c.substring(0, c.length() - 6).replace(File.separatorChar, '.'));
      r.classes.add(new ByteArray(Files.readAllBytes(p)));
    }
    return r;
  }
}
