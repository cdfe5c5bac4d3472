package node.services;

import java.util.Vector;

import node.ExecutionEnvironment;
import node.Node;

public class WakeUpHandler extends DeliveringServiceHandler {

  ServiceHandler newServiceHandlerFor(ExecutionEnvironment exec_env, Node node) {
    // Builds a handler bound to the node and environment that keeps this handler's type.
    return new WakeUpHandler(node, exec_env, type);
  }

  WakeUpHandler(int type) {
    this.type = type;
  }

  WakeUpHandler(Node node, ExecutionEnvironment exec_env, int type) {
    initDelivery(node, exec_env, type);
  }

  //----------------
  //FIELDS
  //----------------

  //A pointer to the running alarm clock thread.
  Thread alarmThread;

  //-------------
  //METHODS
  //-------------

  //this starts the service by launching a new alarm clock thread.
  boolean startService(Service service) {
    //this extracts the delay and the repeat count from the arguments.
    //  The service is not started unless delay is positive and repeats is not negative.
    if(service.arguments() instanceof java.util.Vector) {
      java.util.Vector arg_list = (java.util.Vector) service.arguments();
      if(arg_list.size() >= 2) {
        Service servicetodeliver = new Service(service);
        // Delay (in giffies) is the first argument and repeats the last, so any arguments in
        // between are ignored.
        int delay = assignInt(arg_list.firstElement());
        int repeats = assignInt(arg_list.lastElement());
        // A non-Integer argument turns into -1, which fails this check, so delay must be at
        // least 1 and repeats at least 0.
        if((delay > 0) && (repeats > -1)) {
          alarmThread = new Thread(new AlarmClock(delay,
                                repeats, servicetodeliver, deliveryQueue));
          alarmThread.start();
          return true;
        }
      }
    }
    return false;
  }

  void stopService() {
    // The thread is null until a start succeeds.
    if(alarmThread != null)
      alarmThread.stop();
  }

  protected int assignInt(Object wanted_int) {
    if(wanted_int instanceof Integer) {
      return ((Integer) wanted_int).intValue();
    }
    return -1;
  }
}
