/*
 * Test traffic source that connects over TCP to server:port, retrying up to 51 attempts 100 ms
 * apart. It then writes the same 1410-byte message every interval ms until a write or the connect
 * fails, and closes the socket on exit. The message starts with a 10-byte prefix (2-byte length,
 * 4-byte seconds, 4-byte microseconds), followed by a 1400-byte packet whose first byte is 0x45.
 * The time fields are rewritten after each send.
 */
package node;

import java.io.IOException;
import java.net.Socket;
import java.util.Random;

import utils.PacketCharacterPrinter;
import utils.PacketPrinter;

public class T_ComponentDummy implements Runnable
{
	/**
	 * Size of the packet after the 10-byte prefix; offsets 12 and 30 below are fixed relative to
	 * it.
	 */
	protected static int pckSize=1400;
	protected String server;
	protected int port,interval;
	protected Socket socket;
	protected byte[] message;
	protected boolean ok=true;

	public T_ComponentDummy(int interval, String server, int port)
	{
		this.interval=interval;
		this.server=server;
		this.port=port;
	}

	public void run()
	{
		generateDefaultPacket();
		try
		{
			// the Receiver may not listen yet: retry the connect for a while
			for(int i=0;socket==null;i++)
				try{socket=new Socket(server,port);}
				catch(IOException ce){if(i>=50) throw ce; Thread.sleep(100);}
			while(true)
			{	
				sendMessage();
				// Each message carries the time taken right after the previous send, before the
				// sleep.
				updateTime();
				try{Thread.sleep(interval);}
				catch(InterruptedException ie){}
			}
		}
		catch(Exception e)
		{
			System.out.println("T_ComponentDummy exits with: "+e);
			try{if(socket!=null) socket.close();}catch(IOException ie){}
		}
	}

	protected void generateDefaultPacket()
	{
		message=new byte[pckSize+10];
		updateTime();
		//length field:
		copyIntoMessage(pckSize,0,2);
		//ip-start:
		copyIntoMessage(0x45L,10,1);
		//tos:
		copyIntoMessage(0L,11,1);
		//total length:
		copyIntoMessage(pckSize,12,2);
		//fill the payload
		byte[] junk=new byte[pckSize-20];
		Random r=new Random();
		r.nextBytes(junk);
		// Payload offsets 30 to 1409 get the index as a byte, wrapping every 256, so the 1380
		// bytes fill the message exactly to its end.
		for(int i=0;i<(pckSize-20);i++)
			message[i+30]=(byte)i;
	}

	protected void updateTime()
	{
		long milli=System.currentTimeMillis();
		long sec=milli/1000L;
		// Example: milli 1234567 gives sec 1234 and micro 567000.
		long micro=(milli%1000)*1000;
		copyIntoMessage(sec,2,4);
		copyIntoMessage(micro,6,4);
	}

	protected void sendMessage() throws IOException
	{
		socket.getOutputStream().write(message);
	}


	/**
	 * Writes big-endian from the last byte backward, dropping higher bytes: 1400 (0x0578) in two
	 * bytes becomes 0x05, 0x78.
	 */
	protected void copyIntoMessage(long source, int start, int nBytes)
	{
		for(int i=start+nBytes;i>start;i--)
		{
			message[i-1]=(byte)source;
			source=(source>>8);
		}
	}

	/**
	 * Copies the 1400 bytes after the prefix into an IPPacket and prints it as characters.
	 */
	protected void testMessageWithTestIPPacket(long value)
	{
		byte[] smsg=new byte[pckSize];
		int offset=10;
		for(int i=offset;i<(pckSize+offset);i++)
			smsg[i-offset]=message[i];
		PacketPrinter pp=new PacketCharacterPrinter();
		System.out.println(pp.toString(new IPPacket(smsg,value)));
	}
}
