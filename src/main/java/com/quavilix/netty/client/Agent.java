/*
 * Command channel to one agent connection, described by an AgentInfo. excute clears any stored
 * reply and writes the bytes to the agent's channel. A caller then blocks in response or
 * responseObj on monitor until another thread supplies a reply through setResponseValue, or until
 * waitTimeout passes. hitTime together with isExpire lets subclasses evict idle instances in
 * remove(long). The version checks compare the float that AgentInfo parses from the agent's
 * version string.
 */
package com.quavilix.netty.client;

import org.apache.log4j.Logger;

public abstract class Agent {
	
	private static Logger logger = Logger.getLogger(Agent.class);
	
	// Processor, Thread가 Session Key 관련 값이 모여있음
	protected AgentInfo 	clientInfo				= null;
	/**
	 * Written under monitor by setResponseValue and cleared by excute before each send.
	 */
	protected byte[] 		response				= null; 
	
	protected final Object	monitor 				= new Object();
	/**
	 * Result of the last excute; while it is false, both response methods return null without
	 * waiting.
	 */
	protected boolean 		success 				= false;
	
	private String hashCode = null;
	/**
	 * Set at construction and on every hit; isExpire measures idle time from this value.
	 */
	private long hitTime = -1;
	
	/**
	 * Serves both as the reply wait limit and as the idle expiry threshold.
	 */
	private long waitTimeout = 5000;
	private Object responseObj = null;

	public Agent(AgentInfo info)
	{
		this.clientInfo = info;
		hit();
	}
	public String getName() {
		if (clientInfo != null) {
			return clientInfo.getName();
		}
		return null;
	}

	/**
	 * Replaces clientInfo only when its channel is no longer active; info for an active channel is
	 * kept.
	 */
	public void copy(AgentInfo info) {
		if (clientInfo.isChannelChanged()) {
			clientInfo = info;
		}
	}
	
	/**
	 * Clearing happens before the send, so a reply that arrives quickly is not wiped afterwards.
	 */
	public void excute(byte [] protocol)
	{
		if(protocol==null) return;
		synchronized (monitor) {
			response = null;
			responseObj = null;
		}
		// true only means the bytes were written to an active channel, not that the agent
		// answered.
		success = clientInfo.excute(protocol);
	}
	
	public boolean isSuccess(){
		return success;
	}
	
	public byte [] response() {
		if (!success)
			return null;
		
		// Returns null if no reply arrives within waitTimeout ms (5000 by default) or if the wait
		// is interrupted. A reply stored since the last excute is returned without waiting.
		try {
			synchronized (monitor) {
				if (response == null)
					monitor.wait(waitTimeout);
			}
			logger.debug(hashCode + ",=Response Wait End...");
		} catch (InterruptedException e) {
			logger.error("Agent Reponse wait Error", e);
			response = null;
		}

		return response;
	}
	
	public Object responseObj() {
		if (!success)
			return null;
		
		try {
			synchronized (monitor) {
				if (responseObj == null)
					monitor.wait(waitTimeout);
			}
			logger.debug(hashCode + ",=Response Wait End...");
		} catch (InterruptedException e) {
			logger.error("Agent Reponse wait Error", e);
			responseObj = null;
		}

		return responseObj;
	}
	
	public void setResponseValue( byte [] value )
	{
		synchronized (monitor) {	//Request Thread lock
			response = value;	
			// notify wakes a single waiter, and byte replies and object replies share this one
			// monitor.
			monitor.notify(); 		//Wait 상태 존재 해제
		}
	}

	public void setResponseValue( Object value )
	{
		synchronized (monitor) {	//Request Thread lock
			responseObj = value;	
			monitor.notify(); 		//Wait 상태 존재 해제
		}
	}

	public void setHashCode(String hashCode) {
		this.hashCode = hashCode;
	}

	public String getHashCode() {
		return this.hashCode;
	}

	public void hit() {
		hitTime = System.currentTimeMillis();
	}

	/**
	 * Example: with waitTimeout 5000 and hitTime 1000, currentTime 6000 gives 5000 and is expired,
	 * while 5999 gives 4999 and is not.
	 */
	public boolean isExpire(long currentTime) {
		long expireTime = (currentTime - hitTime);

		if (expireTime >= waitTimeout) {
			return true;
		}

		return false;
	}

	public abstract void remove(long currentTime);
	public boolean isJ2eeMoreV282() {
		// Example: a parsed version of 2.0802 or above passes this check.
		return (clientInfo.getAgentVersion() >= 2.0802f);
	}
	
	public boolean isSysmonMoreV325() {
		return (clientInfo.getAgentVersion() >= 3.0205f);
	}
	
	public boolean isSupportMySQL() {
		return clientInfo.getAgentVersion() >= 3.0207f;
	}
	public boolean isActive() {
		if(clientInfo != null)
		return clientInfo.getChannel().isActive();
		return false;
	}
	public void disconnect() {
		if(clientInfo != null)
			clientInfo.getChannel().disconnect(); 

	}
	/**
	 * Matches the IP followed directly by the port with no separator, e.g. IP "host" and port 80
	 * match the key "host80".
	 */
	public boolean remove(String  key) {
		return key .equals(clientInfo.getIp() + clientInfo.getPort());
		
	}
	public String getIp() {
		return clientInfo.getIp();
	}
	
	public String getAgentIp() {
		return clientInfo.getAgentIp();
	}

	public void setTimeOut(long timeout) {
		this.waitTimeout = timeout;
		
	}
	
	public UserSocketAddress getLocalAddress() {
		return clientInfo.getLocalAddress();
	}
	public int getPort() {
		return clientInfo.getPort();
	}
	/**
	 * The heartbeat thresholds differ by agent type; any other type returns false.
	 */
	public boolean isSupportHeartBeat() {
		if(clientInfo.isJ2EE()) {
			return (clientInfo.getAgentVersion() >= 2.081f);
		} else if(clientInfo.isSYSMON()) {
			return (clientInfo.getAgentVersion() >= 3.0209f);
		}
		
		return false;
	}
	public String getAgentTypeName() {
		if(clientInfo.isJ2EE()) {
			return "J2EE";
		} else if(clientInfo.isSYSMON()) {
			return "SYSMON";
		}
		
		return "Unkown";
	}
	
	public String getDescription() {
		return clientInfo.getName() + "(" + clientInfo.getIp() + ":" + clientInfo.getPort() + ")";
	}
	
	public boolean isSupportBlackList() {
		
		return (clientInfo.getAgentVersion() >= 2.080502f);
	}
	
	public float getVersion() {
		return clientInfo.getAgentVersion();
	}

}
