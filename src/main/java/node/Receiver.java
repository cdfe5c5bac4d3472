package node;

import capsule.Agent;

import clientserver.Result;

import filter.Filter;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import utils.ObjectQueue;

/**
 * Reads length-prefixed packets from one TCP connection into the shared queue. The socket is
 * either handed in through setSocket() or accepted here.
 */
public class Receiver extends EnvironmentComponent {
    // a queue for writing newly generated network packets into
    protected ObjectQueue queue;
    protected Socket socket;
    protected int port;
    protected PacketFactory factory = new PacketFactory();
    protected int nrOfPckts;
    protected Filter filter;
    protected boolean stopped=false;
    protected boolean ended=false;
    protected DataInputStream input;
    protected long connectionStart;
    protected ServerSocket serverSocket;

    public Receiver(int port, ObjectQueue queue, Filter filter, Node node, 
									Agent agent) {
	// Ports 1024 to 65535 are accepted; anything else falls back to 3330.
	if (portOK(port)) {
	    this.port = port;
	} else {
	    System.err.println("T_C: Illegal port, using 3330 instead.");
	    this.port = 3330;
	}
	init(node, agent);
	this.queue = queue;
	this.filter = filter;
	// A negative count means reading continues until the connection ends.
	nrOfPckts = filter.packets().getNr();
    }
    
	void setSocket(Socket socket){
		this.socket = socket;
		setInput(socket);
	}
	
	// listen for a socket and write all data received into a queue:
    public void run() {
	Thread.currentThread().setPriority(Thread.MAX_PRIORITY-1);
	  if (! initSocket()) {
		return;
	  }
      // Timing starts only once a connection exists, so time spent listening is excluded.
      connectionStart = System.currentTimeMillis();
	  receive();
	  long connectionEnd = System.currentTimeMillis();
	  System.out.println(
		 "T_C: Connection ended after: "+(connectionEnd-connectionStart)+
		 " ms.");
	  synchronized (this) { ended = true; }
    }

    synchronized void stop(boolean bad) {
		// Closing the socket first makes a read blocked in receive() throw an IOException.
		// readDataLen() turns that into -1, which ends the loop.
		stopped = true;
		closeSocket();
		// A Receiver whose run() has ended is left to end: a ThreadDeath while its thread exits
		// hits the JDK's release of the thread's socket buffers, which then exits the node.
		if (!ended) super.stop(bad);
    }

    protected boolean initSocket() {
	  // if there was .stop() called, don't start to connect anew!
	  if (stopped) return false;
	  // the input was already set via setSocket():
	  if (input != null) return true;
      boolean retVal = true;
      try {
		  // Only a single connection is accepted per listen. The listen and stop() exclude each
		  // other: a stop() before it keeps the port shut, one after it closes serverSocket.
		  synchronized (this) {
			  if (stopped) return false;
			  serverSocket = new ServerSocket(port);
		  }
          System.out.println("T_C: Listening for connection on port: "+
							 serverSocket.getLocalPort());
		  socket = serverSocket.accept();
		  serverSocket.close();
          System.out.println("T_C: Accepting connection.");
		  setInput(socket);
	} catch (IOException ie) {
            System.err.println("T_C: Error in initSocket(): "+ie);
			retVal = false;
			// If listening or accepting fails, the agent is stopped through the registry with a
			// message for its user.
			node.registry().stopAgent(agent, new Result("Can't reach T_Component...try again!"));
		}
	return retVal;
    }

	protected void setInput(Socket socket){
		try{
			input = new DataInputStream(socket.getInputStream());
		} catch(IOException | NullPointerException ie){
			System.err.println("Receiver: could not set socket: "+ socket 
							   + " because: "+ie);
		}
	}

    protected synchronized void closeSocket() {
		try {
			// we may have stopped this even before it started:
			if (serverSocket != null) serverSocket.close();
			if (socket != null) {
				socket.close();
			}
			System.out.println("T_C: Server socket closed.");
		} catch (IOException ie2) {
            System.err.println("T_C: Error in closeSocket(): "+ie2);
		}
    }

	// reads as many packets as specified (unlimited if negative)
	// from the connection and puts them into the queue.
	protected void receive() {
		// Nothing is read when no socket was ever set.
		if (socket == null) return;
	
	IPPacket packet;
	int packetLen;

	for (int i=0; ((nrOfPckts < 0) || (i<nrOfPckts)); i++) {
	    // first I read the length of the next packet:
            packetLen = readDataLen();
            // End of stream or a read error closes the socket before the packet count is reached.
            if (packetLen < 0) {
		closeSocket();
		return;
	    }
	    // Each record on the wire is a 2-byte length, then 4 + 4 bytes of time, then packetLen
	    // bytes of data.
	    packet = factory.create(input, packetLen);
	    queue.put(packet);
	}
	}


    // the first two bytes read from the socket are the length of the
    // datagram (big-endian). returns the length, -1 if problems occur
    protected int readDataLen() {
	// Example: bytes 0x05 0xDC give 5 * 256 + 220 = 1500. Results range from 0 to 65535.
	int retVal=0;
		try {
	    retVal = input.read();
	    if (retVal < 0) {
		return -1;
	    }
	    retVal = retVal << 8;
	    int lowerByte = input.read();
	    if (lowerByte < 0) {
		return -1;
	    }
	    retVal += lowerByte;
		} catch (IOException e) {
            System.err.println("T_C: Error in readDataLen(): "+e);
            retVal = -1;
		}
	return retVal;
    }

    protected static boolean portOK(int port) {
	if ((port > 1023) && (port < 65536)) {
	    return true;
	} else {
	    return false;
	}
    }


    public static void main(String[] args) {
    }

}
