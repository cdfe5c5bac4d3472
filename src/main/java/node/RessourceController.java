package node;

import capsule.Agent;

import clientserver.Result;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

import utils.ObjectQueue;

/**
 * Periodic high-priority thread that checks every running agent for CPU burst, memory, queue, loss
 * ratio and total limits. It kills agents that break them and sets the registry's congestion flag.
 */
public class RessourceController implements Runnable
{
	protected long lastCheckTime,now, intervall;
	protected double intolerableLoss;
	protected long maxBurstLen,minSignificantExecLen;
	protected int maxTime2normal;
	protected double memoryCheckProbability=0.3;
	
	protected Registry registry;
	protected ExecutionEnvironment currentEE;
	protected ObjectQueue queue;
	protected Policy policy;
	protected double currentWorstRating;
	protected RessourceUsage worst;
	/**
	 * Short.MAX_VALUE/256 is 127 by integer division. Agents whose priority value is above the
	 * lowest seen so far in a round are not rated as the worst.
	 */
	protected short lowestPriority=Short.MAX_VALUE/256;
	protected int time2normal;

	
	public RessourceController(Registry registry, long intervall, 	
	long maxBurstLen, double intolerableLoss,long minSignificantExecLen,
	int maxTime2normal)
	{
		this.registry=registry;
		this.intolerableLoss=intolerableLoss;
		this.maxBurstLen=maxBurstLen;
		this.minSignificantExecLen=minSignificantExecLen;
		this.maxTime2normal=maxTime2normal;
		lastCheckTime=System.currentTimeMillis();
		this.intervall=intervall;
	}
	
	public void run()
	{
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		while(true)
		{
			now=System.currentTimeMillis();
			checkUsages();
			lastCheckTime=now;
			try{Thread.sleep(intervall);}
			catch(InterruptedException ie){}
		}
	}
	
	protected void checkUsages()
	{
		boolean congestion=false;
		Enumeration ees;
		// Runs once per round. It resets the worst agent, its rating and priority and counts
		// time2normal down. With maxTime2normal 3, a kill in round k allows the next congestion kill
		// in round k+3 at the earliest.
		initGlobalVals();

		ees=registry.getRunningAgents();
		while(ees.hasMoreElements())
		{
			RessourceUsage usage=(RessourceUsage)ees.nextElement();
			currentEE=usage.executionEnvironment();
			queue=currentEE.agentWrapper().queue();
			policy=usage.policy();
			
			//first burst- and cpu checks
			burstAndCPUchecks(usage);
			
			//memory check
			checkSize(usage);
						
			//queue check
			if(queueFull())
				congestion=true;

			//acceptable handling check
			if(!congestion)
				if(testAcceptablility(usage))
					congestion=true;

			// Totals are updated before the total limits are checked so they include this
			// interval. The reset also makes every interval figure cover one control period.
			usage.updateTotal();
			checkTotalTimes(usage);
		}

		if(congestion)
		{
			registry.setCongestion(true);
			if(time2normal<=0)
				if(worst!=null)
				{
					// The worst-rated agent is killed only under congestion and only after
					// time2normal has run down since the last kill.
					killAgent(worst.executionEnvironment(), 
					"Agent is stopped because:\n"+
					"Agent does not make fair usage of the CPU!\nRating: "+
					currentWorstRating);
				}

		}
		else
			registry.setCongestion(false);
	}

	protected void burstAndCPUchecks(RessourceUsage usage)
	{
		long burst=calculateLastBurst();
		long cpuTime=calculateCPUTime(usage,burst);
		// CPU time here includes a burst that is still running. Below the threshold an agent is
		// neither burst-checked nor rated.
		if(cpuTime<minSignificantExecLen)
			return; //too little CPU time to be judged
		if(burst>maxBurstLen)
		{
			killAgent(currentEE,
				"Agent is stopped because:\n"+
				"Agent had a too long CPU burst of: "+cpuTime);
			return;
		}
		checkIfWorse(usage,cpuTime);
	}

	protected void checkSize(RessourceUsage usage)
	{
		//use only a predefined fraction of the control intervals
		if(Math.random()>=memoryCheckProbability)
			return;
		Agent agent=currentEE.agent();
		long memory=0;
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		// The service channel is transient in Agent: it is not serialized and stays set for the
		// agent's threads. If serialization fails, memory stays 0 and no kill follows.
		try
		{
			(new ObjectOutputStream(bos)).writeObject(agent);
			memory=bos.toByteArray().length;
		}
		catch(Exception ke){}
		if(memory>policy.maxMem())
			killAgent(currentEE, "Agent is stopped because:\n"+
			"Agent uses too much memory: "+memory);
	}

	protected void checkTotalTimes(RessourceUsage usage)
	{
		//first max cpu time
		if(usage.totalExecutionTime()>policy.maxExecTime())
		{
			killAgent(currentEE,"Agent is stopped because:\n"+
			"Agent consumed all its CPU time.");
			return;
		}
		if(usage.liveTimeSecs()>=policy.time2live())
		{
			killAgent(currentEE,"Agent is stopped because:\n"+
			"Agent livetime has expired.");
		}
	}

	protected void killAgent(ExecutionEnvironment ee, String reason)
	{
		Agent agent=ee.agent();
		System.out.println("Agent killed: "+agent);
		System.err.println(reason);
		registry.stopAgent(agent,new Result(reason,true));
		// Every kill restarts the countdown before another congestion kill.
		time2normal=maxTime2normal;
	}

	protected void initGlobalVals()
	{
		currentWorstRating=1.0;
		worst=null;
		lowestPriority=Short.MAX_VALUE/256;
		time2normal--;
	}

	/**
	 * Rating is handled/(received*cpuTime), and lower is worse. Example: 50 handled, 100 received,
	 * 200 ms gives 0.0025. A lower priority value replaces the worst agent whatever its rating.
	 */
	protected void checkIfWorse(RessourceUsage usage, long cpuTime)
	{
		short priority=policy.priority();
		if(priority>lowestPriority)
			return;
		long handled=usage.handled();
		double receivedSinceLast=((double)handled+queue.changedSinceLast());
		if(receivedSinceLast==0.0)
		{
			if(handled!=0)
				System.err.println("Inconsistency in "+
				"RessourceController: 0 packet arrived, but "+handled+" handled");
			// With nothing received, the rating becomes 1/cpuTime.
			handled=1;
			receivedSinceLast=1.0;
		}
		double currentRating=((double)handled)/(receivedSinceLast*(double)cpuTime);
		if(priority<lowestPriority)
		{
			worst=usage;
			currentWorstRating=currentRating;
			lowestPriority=priority;
			return;
		}
		if(currentRating<currentWorstRating)
		{
			worst=usage;
			currentWorstRating=currentRating;
		}
	}

	protected long calculateLastBurst()
	{
		AgentAccounter acc=currentEE.agentWrapper();
		if(acc.running())
			return now-acc.startTime();
		return 0;
	}
	
	protected long calculateCPUTime(RessourceUsage usage, long burst)
	{
		return usage.executionTime()+burst;
	}

	protected boolean queueFull()
	{
		if(queue.free()<1)
			return true;
		else
			return false;
	}

	/**
	 * True when the emergency share reaches intolerableLoss. Example: 30 of 100 packets with a
	 * limit of 0.25 gives 0.3, which counts as congestion. No packets gives false.
	 */
	protected boolean testAcceptablility(RessourceUsage usage)
	{
		long emHandled=usage.emergencyHandled();
		long total=emHandled+usage.handledPackets();
		if(total==0)
			return false;
		if(intolerableLoss<=((double)emHandled)/total)
			return true;
		else
			return false;
	}
}
