import capsule.Agent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import node.IPPacket;
import node.services.Service;

/** Test agent that writes the file named by its first init value. */
public class FileWriterAgent extends Agent {
  public boolean init(Vector v) {
    try { new FileOutputStream((String) v.get(0)).close(); }
    catch (IOException e) {}
    return true;
  }

  public void handlePacket(IPPacket p) {}

  public void emergencyHandle(IPPacket p) {}

  public void stop() {}

  public void handleService(Service s) {}
}
