package clientserver;

/** Closes a replaced connection on its own thread. */
public class POSRcloser implements Runnable {
  protected ServerPOSenderReceiver posr;

  public POSRcloser(ServerPOSenderReceiver posr) {
    this.posr = posr;
  }

  public void run() {
    posr.close();
  }
}
