/*
 * Agent that also keeps a registry of child AgentProcessors sharing this AgentInfo. Each child is
 * stored under a text id that StringUtil.getTextId derives from a seed string. getAgent refreshes
 * the hit time of the child it returns. remove(long) evicts children that have been idle for at
 * least their waitTimeout, and getAgentRemove removes one child by key.
 */
package com.quavilix.netty.client;

import com.quavilix.common.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class AgentProcessor extends Agent {

	private static Logger logger = Logger.getLogger(AgentProcessor.class);
	private ConcurrentHashMap<String, Agent> hmAgentProcessor = new ConcurrentHashMap<String, Agent>();
	
	public AgentProcessor(AgentInfo info) {
		super(info);
	}
	
	public Agent getAgent( String uniquekey ) {
		Agent agent = hmAgentProcessor.get(uniquekey) ;
		if(agent != null)
			agent.hit();
		
		return  agent;
	}
	
	//현재 Session을 사용하고 있는데 Session Key생성하여 따로 관리하는..
	public Agent makeAgent( String runningHashCode ){
		Agent ap = new AgentProcessor(clientInfo); 
		// Mixing in the new object's identity hashCode makes repeated calls with the same running
		// hash usually produce different keys.
		String inputHash = runningHashCode + "," + Integer.toString(ap.hashCode()) ;
		try {
 
			String resultHash = StringUtil.getTextId(inputHash);
			ap.setHashCode(resultHash);
			// If getTextId throws, nothing is stored and null is returned.
			hmAgentProcessor.put(resultHash, ap);
			return ap;
		} catch (Exception e) {
			logger.error("TextHashCode Create Error", e);
			return null;
		}
	}
	
	public Agent makeAgent( ) {
		Agent ap = new AgentProcessor(clientInfo); 
		String inputHash = ap.getAgentIp() + ":" + ap.getName() + ":" + ap.getPort() + ":" + Integer.toString(ap.hashCode()) ;
		
		try {
			String resultHash = StringUtil.getTextId(inputHash);
			ap.setHashCode(resultHash);
			hmAgentProcessor.put(resultHash, ap);
			return ap;
		} catch (Exception e) {
			logger.error("TextHashCode Create Error", e);
			return null;
		}
	}
	
	@Override
	public void remove(long currentTime) {
		// ConcurrentHashMap iteration is weakly consistent, so removing entries inside this loop
		// does not throw.
		for (Map.Entry <String, Agent> entry : hmAgentProcessor.entrySet()) {
			if (entry.getValue().isExpire(currentTime)) {
				String key = entry.getKey();
				logger.debug("Agent .. removeDomainName.... try :" + key);
				hmAgentProcessor.remove(key);

			}
		}
	}

	public Agent getAgentRemove(String cmdKey) {
		return hmAgentProcessor.remove(cmdKey);
	}

}
