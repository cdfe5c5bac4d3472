/*
 * Service numbers exposed as methods. Numbers 0 to 4 are the ordinary services that
 * ServiceDatabase installs for every agent, and 555 and 666 are the privileged stop services.
 */
package node.services;

public class ServiceConsts {
  public static final int STOP_ME() {return 0;}      // self stopping
  public static final int SEND() {return 1;}         // simple home sending
  public static final int WHERE_AM_I() {return 2;}    

  public static final int WAKE_UP() {return 3;}

  public static final int CHANGE_CONNECTION() 
                                       {return 4;}

  // privileged services
  public static final int STOP_AGENTS() {return 555;}
  public static final int STOP_NODE() {return 666;}
}
