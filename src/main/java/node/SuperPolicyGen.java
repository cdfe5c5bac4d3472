/*
 * Policy generator for super users: authentication is required, fixed limits are set (time2live
 * 600000, maxMem 1000000, execTime 24*3600*1000, priority 100), and every profile gets one filter
 * built from All in its four positions.
 */
package node;

import filter.All;
import filter.Filter;

import java.util.Vector;

public class SuperPolicyGen extends PolicyGenerator
{
	public SuperPolicyGen(Node node)
	{
		isSuper=true;
		mustAuth=true;
		this.node=node;
		time2live=600000;
		maxMem=1000000;
		execTime=24*3600*1000;
		priority=100;
	}

	protected Vector createFilterVector(Profile profile)
	{
		Vector filters=new Vector(1);
		filters.addElement(new Filter(new All(),new All(),new All(),new All(),-1,-1));
		return filters;
	}
}
