/*
 * Keeps the node's table of running agents, each keyed by its Agent and holding its
 * RessourceUsage, and limits their number to MAX_AGENTS. It hands out one server port per agent
 * slot. A new agent first gets a port from getServerPortNumber, then is checked by
 * authorisationFor against its user's profile policy, and is then added with registerAgent. When
 * resource control is enabled, the constructor starts a RessourceController thread that reads
 * getRunningAgents, switches congestion on and off, and removes agents through stopAgent. The
 * result and service channels also call stopAgent. configRegistry must run before
 * authorisationFor, because userDB is only assigned there.
 */
package node;

import capsule.Agent;

import clientserver.DecodingResult;
import clientserver.Result;

import config.ConfigObject;
import config.UserDBManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Registry 
{
	protected ConfigObject userDB;
	protected UserDBManager dbManager;
	protected int maxAgents;
	protected ServerPorts serverPorts;
	/**
	 * Maps each Agent to its RessourceUsage; nrOfAgents is counted up and down alongside it under
	 * the same lock.
	 */
	protected Hashtable runningAgents=new Hashtable();
	protected int nrOfAgents;
	protected Node node;
	protected RessourceController controller;
	/**
	 * Written by the controller thread through setCongestion; while true, authorisationFor refuses
	 * known users once their authentication checks pass.
	 */
	protected boolean congestion=false;

	public Registry(Node node)
	{
		this.node=node;
		maxAgents=node.MAX_AGENTS();
		dbManager=new UserDBManager(node);
		// One port per agent slot, numbered upward from T_SERVER_PORT.
		serverPorts=new ServerPorts(node.T_SERVER_PORT(),maxAgents);
		if(node.ENABLE_RESSOURCE_CONTROL())
		{
			controller=new RessourceController(this,node.CONTROL_INTERVAL(),
			node.MAX_BURST_LEN(),node.INTOLERABLE_LOSS(),
			node.MIN_SIGNIFICANT_EXEC_LEN(),node.MAX_TIME_2_NORMAL());
			(new Thread(controller)).start();
		}
	}

	public synchronized int freePlaces()
	{
		return maxAgents-nrOfAgents;
	}


	public synchronized AARecord authorisationFor(String username, 
	DecodingResult decoding)
	{
		Object o=userDB.get(username);
		if(o==null)
			return new AARecord("Authorisation failed because user "+
			username+" is unknown!");

		Profile p=(Profile)o;
		// The checks run in a fixed order: unknown user, then missing or mismatched signature when
		// the policy demands it, then congestion. Only a request that passes all three gets the
		// policy.
		Policy policy=p.policyGen().getPolicyFor(p);
		if(policy.mustAuthenticate())
		{
			if(!decoding.isSigned())
				return new AARecord(
				"Authentication missing but required for user "+username+"!");
			if(!decoding.signedBy().equals(username))
				return new AARecord("Signed by "+decoding.signedBy()+
				" instead of "+username+"!");
		}
		if(congestion)
			return new AARecord("Authorisation failed because the node is "+
			"currently congested.");

		return new AARecord(policy);
	}

	public synchronized boolean registerAgent(RessourceUsage usage)
	{
		// Both refusals free the port the caller obtained from getServerPortNumber, because no
		// stopAgent will ever free it for an unregistered agent; on success the port stays taken
		// until stopAgent.
		if(nrOfAgents>=maxAgents)
		{
			System.err.println("Error in registry: attempt to register too "+
			"many agents. Synchrro-Problem!");
			serverPorts.free(usage.serverPort());
			return false;
		}

		//check for identity
		if(sameAgentIsRunning(usage.executionEnvironment()))
		{
			serverPorts.free(usage.serverPort());
			return false;
		}	
		
		runningAgents.put(usage.executionEnvironment().agent(),usage);
		nrOfAgents++;
		return true;
	}

	/**
	 * Scans every registered usage and compares with sameAgent, so a duplicate is refused even
	 * under a different Agent key; it is unsynchronized and relies on registerAgent holding the
	 * lock.
	 */
	public boolean sameAgentIsRunning(ExecutionEnvironment ee)
	{
		Enumeration en=runningAgents.elements();
		while(en.hasMoreElements())
			if(((RessourceUsage)en.nextElement()).executionEnvironment().
			sameAgent(ee))
				return true;

		return false;
	}


	/**
	 * An agent that is not in the table is only logged, so a second stop for the same agent does
	 * nothing. Otherwise the agent is removed, its environment is disposed with the reason, its
	 * port is freed, and its interval counters are folded into the totals.
	 */
	synchronized void stopAgent(Agent agent, Result reason)
	{
		Object o=runningAgents.get(agent);
		if(o==null)
		{
			System.err.println("Error: registry was "+
			"requested to delete unknown agent: "+agent+"\nReason: "+reason);
			return;
		}

		nrOfAgents--;
		RessourceUsage usage=(RessourceUsage)o;
		System.out.println("Deregistering now agent: "+agent);
		runningAgents.remove(agent);
		usage.executionEnvironment().dispose(reason);

		serverPorts.free(usage.serverPort());
		usage.updateTotal();
		System.out.println("Registry says: pure agent running time was: "+
		usage.totalExecutionTime());
	}

	public int getServerPortNumber()
	{
		return serverPorts.assignAfreeNr();
	}

	public Vector runningAgentsOf(String user)
	{
		Vector vector=new Vector();
		Enumeration en=runningAgents.elements();
		while(en.hasMoreElements())
		{
			RessourceUsage usage=(RessourceUsage)en.nextElement();
			if(user.equals(usage.executionEnvironment().owner()))
				vector.addElement(usage);
		}
		return vector;
	}

	/**
	 * Returns an Enumeration over the table's values, which the caller walks after this lock is
	 * released.
	 */
	synchronized Enumeration getRunningAgents()
	{
		return runningAgents.elements();
	}

	void setCongestion(boolean congestion)
	{
		this.congestion=congestion;
	}

	int nrOfAgents()
	{
		return nrOfAgents;
	}

	/**
	 * Each agent is stopped with a null reason.
	 */
	public void killAllAgents()
	{
		Enumeration en=runningAgents.elements();
		while(en.hasMoreElements())
		{
			ExecutionEnvironment ee=((RessourceUsage)en.nextElement()).
			executionEnvironment();
			stopAgent(ee.agent(),null);
		}
	}

	protected void configRegistry()
	{
		userDB=dbManager.defaultConfig();
	}
}
