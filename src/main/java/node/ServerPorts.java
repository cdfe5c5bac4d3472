package node;

/**
 * ports[i] is true while port base+i is assigned.
 */
public class ServerPorts
{
	protected boolean[] ports;
	protected  int base,pos;

	public ServerPorts(int base, int nr)
	{
		// Both ends of the block, base and base+nr, must pass the port check.
		if(!(Receiver.portOK(base)&&Receiver.portOK(base+nr)))
			System.err.println("Illegal port block assignment in ServerPorts!");
		else
		{
			ports=new boolean[nr];
			this.base=base;
			initPorts();
		}
	}

	/**
	 * Round-robin search starting after the last position used. A freed port is therefore handed
	 * out again only after the others. Returns -1 when all nr ports are taken.
	 */
	public synchronized int assignAfreeNr()
	{
		int i=0;
		for(;i<ports.length;i++)
		{
			incPos();
			//check, whether this port is used
			if(!ports[pos])
			{
				ports[pos]=true;
				return base+pos;
			}
		}
		System.err.println("Warning! Didn't find a free server port number.");
		return -1;
	}

	/**free the specified port for another users. Does
	*nothing if the port is outside the block.
	*/
	public synchronized void free(int port)
	{
		if(port<base)
			return;
		if(port>=base+ports.length)
			return;
		ports[port-base]=false;
	}

	public synchronized boolean isFree(int index)
	{
		return !ports[index];
	}
	
	protected synchronized  void initPorts()
	{
		for(int i=0;i<ports.length;i++)
			ports[i]=false;
	}

	protected synchronized void incPos()
	{
		pos++;
		if(pos>=ports.length)
			pos=0;
	}
}
