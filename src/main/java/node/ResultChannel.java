package node;

import clientserver.Result;

import utils.ObjectQueue;

/** ResultChannels provide a mechanism to send Results back to the application
* that uses the Node. Agents get an own report channel (implemented as an
* Object queue), via which they can communicate Results to the
* application program that uses this Node.
* This channel is just another Component of an ExecutionEnvironment, and
* is managed by the Registry.
*/
public abstract class ResultChannel extends EnvironmentComponent
{
	/**If the communication line is broken (e. g. not possible, or not up
	*anymore)
	*/
	public abstract boolean connectionBroken();

	/** Results can be sent through this channel.
	* @param res The result object to be sent
	*/
	public abstract void send(Result res);

	/** This does the same as : send(new Result(s, flag));
	* @param s - The human-readable report string
	* @param flag The flag handed to the Result.
	*/
	public abstract void send(String s, boolean flag);

	/** Used to stop or close the channel.
	* @param informRegistry Whether the registry is to be informed
	* when the channel closes.
	*/
	abstract void stop(boolean informRegistry);

	/** returns the ObjectQueue of this channel.
	*/
	abstract ObjectQueue getQueue();

	/** runs a ResultChannel.
	*/
	public abstract void run();
}
