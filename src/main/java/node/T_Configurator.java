/*
 * Decides at construction how the T-Component is started, using the node's settings. A non-empty
 * test file name selects a shell script run on that file. Otherwise the node's virtual flag
 * selects a socket link to a VR peer. Failing both, an empty T name gives an in-process dummy and
 * a named one a remote live shell command. The constructor builds the script or the VR request
 * string, vrConnect must be called before run on the VR path, and run then executes the script,
 * runs the dummy, or only prints a warning.
 */
package node;

import filter.Filter;
import filter.VRFilterStringGenerator;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

import utils.SkriptExec;

/** Configures the T-Components and starts them.
  * Tries to contact T-Components, starts scripts or dummy T-Components.
  */

public class T_Configurator implements Runnable {
  /**
   * Every script starts as "sh " followed by the script path, except on the remote live path,
   * which replaces the whole buffer.
   */
  protected static String init = "sh "; 
  protected String t_location;
  protected StringBuffer script = new StringBuffer(init);
  protected String vrRequest;
  protected boolean local = false; 
  protected boolean fromFile = false;
  protected boolean real;
  protected boolean byScript = false;
  protected boolean byVR = false;
  protected boolean connectedToVR = false;
  protected String testFileName;
  protected String server;
  protected int serverPort;
  protected Filter filter;
  protected Node node;
  protected Receiver receiver;
 
  protected T_ComponentDummy t_dummy;

  public T_Configurator (Node node_,
                         int serverPort_,
                         Filter filter_,
                         Receiver receiver_) {

    node = node_;
    serverPort = serverPort_;
    filter = filter_;
    receiver = receiver_;
    server = node.localHost();
    t_location = node.T_NAME();     

    if (t_location.equals(""))
      local = true;

    testFileName = node.TEST_FILE_NAME();

    if (!testFileName.equals("")) {
      fromFile = true;
      byScript = true;
    } else {
      byVR = node.T_IS_VIRTUAL(); 
    }

    // Script mode for a real T-Component is chosen only when no VR flag, test file or empty T name
    // applies.
    if (!(byVR || fromFile || local)) {
      real = true;
      byScript = true;
    }

    initTcomponents();
  }

  public void vrConnect() {
    if (byVR)
      connectToVR();
  }

  protected void initTcomponents() {
    if (byScript) 
      createScript(node.SCRIPT_PATH());
    else if (byVR)
      initForVR();
    else
      t_dummy = new T_ComponentDummy(node.T_DUMMY_INTERVAL(), server, serverPort); 
  }

  protected void initForVR() {
    VRFilterStringGenerator vrFiltGen = new VRFilterStringGenerator();
    vrRequest = vrFiltGen.filterString(filter);
    System.out.println("VRFilterStringGenerator: " + vrRequest);
  }  
 
  protected void connectToVR() {
    // Example: a server port of 4000 gives a VR port of 5000.
    int port = node.SERVER_PORT()+1000; // hard wired offset to the server port

    System.out.println("Connecting to VR: " + t_location + ":" + port);

    Socket socket = null;

    try {
      socket = new Socket(t_location, port);
      PrintWriter writer = new PrintWriter(socket.getOutputStream());
      writer.print(vrRequest);
      writer.flush();
      connectedToVR = true;
    } catch (IOException ioexc) {
      System.err.println("Connection to VR t-bone failed: " + ioexc);
    }
    // The socket is handed over even when the connection failed, in which case it is still null.
    receiver.setSocket(socket);
  }


  public void run() {
    // Checked in this order, so script mode wins over the dummy, and the warning appears only when
    // neither applies and vrConnect did not succeed.
    if (byScript)
      SkriptExec.executeScript(new String(script), false); 
    else if (t_dummy != null)
      startDummyTcomponent();
    else if (!connectedToVR)
      System.err.println("Warning: T_Configurator.vrConnect() was not called or not successful!");
  }


  protected void createScript(String scriptPath) {

    script.append(scriptPath);

    // Example with a test file and an empty T name: "sh " + path + "start_T_local_file dump.tcp
    // host 4000".
    if (fromFile || local)  
      appendScriptName();
    else 
      createRemoteLiveScript();

    appendFirstArg();
    appendRestArgs();
    
    System.out.println("T_Configurator uses script: " + script);
  }

  protected void appendScriptName() {
    script.append("start_T_");
    if (local)
      script.append("local_");
    else
      script.append("remote_");
    if (fromFile)
      script.append("file ");
    else
      script.append("live ");    
  }
  
  protected void appendFirstArg() {
    if (!fromFile) {
      script.append("'");
      // The tcpdump arguments are wrapped in single quotes; quoteForShell makes any inner quote
      // safe inside them.
      script.append(quoteForShell(filter.toTcpDumpArgs()));
      script.append("'");
    } else 
      script.append(testFileName);
  }

  private static String quoteForShell(String arg) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < arg.length(); i++) {
      char c = arg.charAt(i);
      // Ends the quoted string, adds an escaped quote and reopens it: a'b becomes a'\''b.
      if (c == '\'')
        buf.append("'\\''");
      else
        buf.append(c);
    }
    return new String(buf);
  }

  protected void appendRestArgs() {
    script.append(' ');
    script.append(server);
    script.append(' ');
    script.append(serverPort); 
  }

  protected void createRemoteLiveScript() {
    // The result has the form "rsh -l tuser host /home/tuser/CPP/tComponent 'args' server port",
    // with the script path dropped.
    script = new StringBuffer("rsh -l tuser ");
    script.append(t_location);
    script.append(" /home/tuser/CPP/tComponent "); 
  }


  protected void startDummyTcomponent() {
    System.out.println("Starting dummy T-Component.");
    // Calling run() rather than start() executes the dummy on the current thread, so this returns
    // only when the dummy's run returns.
    new Thread(t_dummy).run();
  }
  
  public static void main(String args[]) {

  }
}
