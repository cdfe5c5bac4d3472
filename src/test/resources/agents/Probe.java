import capsule.Agent;
import clientserver.Result;
import java.util.Vector;
import node.IPPacket;
import node.services.Service;

/** Test agent. Init values: a service type then its arguments (requested at init);
 * a String "burn" instead runs 1 s in init, "mem" holds 200 kB. Reports home what it gets. */
public class Probe extends Agent {
  int handled, emergency;
  byte[] mem;

  public boolean init(Vector v) {
    if (v.isEmpty()) return true;
    if ("burn".equals(v.get(0))) for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) mem = null;
    else if ("mem".equals(v.get(0))) mem = new byte[200000];
    else serviceChannel.request(new Service((Integer) v.get(0), new Vector(v.subList(1, v.size()))));
    return true;
  }

  void send(String s) { serviceChannel.request(new Service(1, new Result(s))); }

  public void handlePacket(IPPacket p) { handled++; }

  public void emergencyHandle(IPPacket p) { emergency++; }

  public void stop() { send("handled " + handled + " emergency " + emergency); }

  public void handleService(Service s) { send("service " + s.type() + " " + s.arguments()); }
}
