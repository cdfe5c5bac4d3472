/*
 * Per-agent accounting record holding the environment, policy and server port of one registered
 * agent. Agent-side code adds to the interval counters (execution time, handled and
 * emergency-handled packets). Each controller round reads those interval values and then calls
 * updateTotal, which adds them to the running totals and zeroes them for the next interval. Live
 * time is measured from startingTime.
 */
package node;

import java.util.Date;

public class RessourceUsage
{
	protected ExecutionEnvironment environment;
	// set again when the agent starts; a check before that sees a live time near 0
	protected long startingTime=System.currentTimeMillis();
	protected int serverport;
	protected Policy policy;
	
	/**
	 * The first group, apart from totExecutionTime and memory, counts only the current interval;
	 * the tot fields hold the sums of all finished intervals.
	 */
	protected long totExecutionTime,executionTime,memory,handledPackets,
	emergencyHandle;
	protected long totHandledPackets,totEmergencyHandle;

	public RessourceUsage(ExecutionEnvironment environment, Policy policy,
	int serverport)
	{
		this.environment=environment;
		this.serverport=serverport;
		this.policy=policy;
	}

	public void setStartingTime(long start)
	{
		startingTime=start;
	}

	public void setMemory(long memory)
	{
		this.memory=memory;
	}

	public synchronized void addExecTime(long milli)
	{
		executionTime+=milli;
	}

	public synchronized void incEmergencyHandle()
	{
		emergencyHandle++;
	}

	public synchronized void incHandledPackets()
	{
		handledPackets++;
	}

	/**
	 * Example: executionTime 40 and totExecutionTime 100 give 140, and executionTime goes back to
	 * 0; calling resetIntervall alone would lose the 40.
	 */
	public synchronized void updateTotal()
	{
		totExecutionTime+=executionTime;
		totHandledPackets+=handledPackets;
		totEmergencyHandle+=emergencyHandle;
		resetIntervall();
	}

	/** Attention: make sure only to call this after updateTotal.
	*/
	public synchronized void resetIntervall()
	{
		executionTime=0;
		handledPackets=0;
		emergencyHandle=0;
	}

	public ExecutionEnvironment executionEnvironment()
	{
		return environment;
	}

	public Policy policy()
	{
		return policy;
	}

	public int serverPort()
	{
		return serverport;
	}

	public long startingTime()
	{
		return startingTime;
	}

	public long totalExecutionTime()
	{
		return totExecutionTime;
	}

	public long executionTime()
	{
		return executionTime;
	}

	public long memory()
	{
		return memory;
	}

	public long handledPackets()
	{
		return handledPackets;
	}

	public long emergencyHandled()
	{
		return emergencyHandle;
	}

	/**
	 * Interval value only: normal plus emergency packets since the last updateTotal.
	 */
	public long handled()
	{
		return (handledPackets+emergencyHandle);
	}

	public long liveTimeMilli()
	{
		return (System.currentTimeMillis()-startingTime);
	}

	/**
	 * Whole seconds, truncated: 1999 ms gives 1.
	 */
	public int liveTimeSecs()
	{
		return ((int)(liveTimeMilli()/1000));
	}


	/**
	 * Mixes scopes: the running time shown is the current interval's, while packet counts are
	 * totals.
	 */
	public String toString()
	{
		StringBuffer buffer=new StringBuffer();
		buffer.append("\n\nRessource usage of Agent: ");
		buffer.append(executionEnvironment().agentID());
		buffer.append("\n");
		buffer.append("Started ");
		buffer.append((new Date(startingTime)));
		buffer.append(" pure running time so far: ");
		buffer.append(executionTime);
		buffer.append('\n');
		buffer.append("Handled packets: ");
		buffer.append(totHandledPackets);
		buffer.append("  emergency handled: ");
		buffer.append(totEmergencyHandle);
		buffer.append('\n');
		buffer.append(environment.toString());
		return new String(buffer);
	}

}
