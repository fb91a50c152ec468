package com.quavilix.seculogic.manager;

import com.quavilix.seculogic.db.dao.AgentDAO;
import com.quavilix.seculogic.entity.Agent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;

public class AgentManager {
	static Logger logger = Logger.getLogger(AgentManager.class);
	
	/**
	 * Keyed by agentId and sorted. Concurrent reads need no lock.
	 */
	private static final Map<String, Agent> tmAgentInfo = new ConcurrentSkipListMap<String, Agent>();
	
	
	

	public static void init() {
		try{
			// A failed load is only logged, leaving the cache empty or partly filled.
			tmAgentInfo.putAll(AgentDAO.selectAll());
		}catch(Exception e){
			logger.warn(e.getMessage(),  e);;
		}
		
	}
	
	public static Agent getAgent(String agentId){
		return tmAgentInfo.get(agentId);
	}

	/**
	 * Synchronized so two calls for the same agentId cannot both take the insert path.
	 */
	public synchronized static void addAgent(Agent newAgent) {
		Optional<Agent> opa = Optional.ofNullable(tmAgentInfo.get(newAgent.agentId));
		// For a known agent, hit() always runs on the cached instance. The DB update happens only
		// when isChanged reports a difference, and newAgent itself is not stored.
		opa.filter(agent -> {
			agent.hit();
			return agent.isChanged(newAgent);
		})
		.ifPresent(agent-> AgentDAO.update(agent));
		
		if(!opa.isPresent()){
			logger.info("New Agent : agentType="+newAgent.agentType+", agentId="+newAgent.agentId+", msg="+newAgent);
			newAgent.hit();
			tmAgentInfo.put(newAgent.agentId, newAgent);
			AgentDAO.insert(newAgent);
		}
	}
	
	public static void policyChanged() {
		tmAgentInfo.values().forEach(agent -> agent.setPolicyChanged());
		
	}

	public static List<Agent> findAllAgent() {
		// Returns a copy, so callers may modify the list without touching the cache.
		return new ArrayList<Agent>(tmAgentInfo.values());
	}

	public static void removeAgent(String agentId) {
		// The DB delete runs only if the id was cached.
		Optional.ofNullable(tmAgentInfo.remove(agentId)).ifPresent(agent -> AgentDAO.delete(agent));
		
	}
	
	

}
