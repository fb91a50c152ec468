/*
 * Routes incoming agent data to managers. Each transaction is first handed to the monitor manager.
 * It then goes to event detection when tx.isDetection is set, and to policy detection otherwise.
 * Agent records go straight to AgentManager.
 */
package com.quavilix.seculogic.gw;

import com.quavilix.seculogic.define.stat.perf.tx.Tx;
import com.quavilix.seculogic.entity.Agent;
import com.quavilix.seculogic.manager.AgentManager;
import com.quavilix.seculogic.manager.EventManagerThread;
import com.quavilix.seculogic.manager.PolicyDetectionManagerThread;
import com.quavilix.seculogic.manager.SecuLogicMonitorManager;

import org.apache.log4j.Logger;

public class ReceiveDataGateway
{
	private static Logger logger = Logger.getLogger(ReceiveDataGateway.class);
	
	public static void addTx(Tx tx)
	{
		SecuLogicMonitorManager.addTx(tx);
				
		//Detection
		if(tx.isDetection)
			EventManagerThread.addDetectionTx(tx);
		else
			PolicyDetectionManagerThread.addTx(tx);
	}
		
	public static void addAgentInfo(Agent agent)
	{
		AgentManager.addAgent(agent);
	}
}
