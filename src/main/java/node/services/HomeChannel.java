package node.services;

import clientserver.POSRcloser;
import clientserver.Result;
import clientserver.ServerPOSenderReceiver;

import java.util.Vector;

import node.ExecutionEnvironment;
import node.Node;

/**
  * Sends the collected infos to the connected user.
  * Needs clientserver.Result objects as arguments.
  */
public class HomeChannel extends ServiceHandler  {
  protected ServerPOSenderReceiver posr;
  protected boolean ok = true;
  protected boolean last = false;

  ServiceHandler newServiceHandlerFor(ExecutionEnvironment ev, Node n) {
      return new HomeChannel(n, ev, type);
  }

  HomeChannel(int type) {
    this.type = type;
  }

  HomeChannel(Node node, ExecutionEnvironment ev, int type_) {
    type = type_;
    posr = ev.posr();
  }

  /**
   * After a failed send, ok stays false and every later request is refused until the connection
   * is replaced.
   */
  synchronized boolean startService(Service request) {
    if (!ok) {
      return false;      
    }

    if (last) {
      System.err.println("Agent tries to send after last message was sent.");
      return false;
    }

    Vector params = request.arguments();

    if (params == null || params.isEmpty()) {
      System.err.println("Homesending: empty arguments in the request.");
      return false;
    }

    Object ob = params.firstElement();

    if (!(ob instanceof Result)) {
      System.err.println("Homesending of something else than a Result.");
      return false;
    }

    Result result = (Result)ob;

    // Set before sending, so even a failed last send blocks further sends.
    if (result.isLast())
      last = true;

    ok = posr.send(result);

    return ok;
  }

  /**
   * If the agent never sent a last Result and the connection still works, a closing Result marked
   * last is sent.
   */
  void stopService() {
    if (!last && ok) {
      System.out.println("last=" + last + " ok=" + ok);
      posr.send(new Result("HomeChannel: closing the connection...",
			   true));

      last = true;
    }
  }

  synchronized void replacePOSR(ServerPOSenderReceiver newPOSR) {
    // The old connection is closed on its own thread so the caller does not wait; resetting last
    // and ok lets the new connection accept sends.
    new Thread(new POSRcloser(posr)).start();
    posr = newPOSR;
    last = false;
    ok = true;
  }
}
