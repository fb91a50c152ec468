/*
 * Describes one connected agent: the remote IP and port, the name, IP, port and version the agent
 * reports, a type code, and the ChannelHandlerContext used to send to it. The version string is
 * parsed into a float whenever it is set, and the Agent classes use that float for feature checks.
 * excute writes a byte[] through the context's pipeline, and isChannelChanged reports when that
 * channel has gone inactive.
 */
package com.quavilix.netty.client;

import com.quavilix.util.VersionUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import org.apache.log4j.Logger;

public class AgentInfo {
	/**
	 * Compared against agentType; the default of 0 matches none of these codes.
	 */
	public static final int AGENT_J2EE = 1;
	public static final int AGENT_SYSMON = 2;
	public static final int AGENT_IAGENT = 3;
	
	private static Logger logger = Logger.getLogger(AgentInfo.class);

	private String ip;
	private int port;

	private String name;
	private String agentIp;
	private int agentPort;
	private String agentVersion;
	
	
	/**
	 * Null until setHandler is called; excute and isChannelChanged dereference it without a check,
	 * and only getChannel guards against null.
	 */
	private ChannelHandlerContext channelHandler;

	private float agentVersionFloat;
	private UserSocketAddress localAddress = null;
	
	private int agentType = 0;
	
	public String hostName;
	
	public AgentInfo(String ip, int port, String agentName, String agentIp, int agentPort, String agentVersion) {
		this.ip = ip;
		this.port = port;
		this.name = agentName;
		this.agentIp = agentIp;
		this.agentPort = agentPort;
		this.agentVersion = agentVersion;
		// The version is parsed here and again whenever setAgentVersion replaces the string.
		this.agentVersionFloat = VersionUtil.makeVersion(agentVersion);
	}

	/**
	 * Example: an IAgent named "n" gets the key "n", while any other type with agentIp "a" gets
	 * "a:n".
	 */
	public String getHashKey() {
		return (	isIAgent() ? 
				name : 
				agentIp + ":" + name	);
	}
	
	public String getIp() {
		return ip;
	}

	public void setHandler (ChannelHandlerContext handler) {
		this.channelHandler = handler;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAgentIp() {
		return agentIp;
	}

	public void setAgentIp(String agentIp) {
		this.agentIp = agentIp;
	}

	public int getAgentPort() {
		return agentPort;
	}

	public void setAgentPort(int agentPort) {
		this.agentPort = agentPort;
	}

	public String getAgentVersionStr() {
		return this.agentVersion;
	}

	public float getAgentVersion() {
		return this.agentVersionFloat;
	}

	public void setAgentVersion(String agentVersion) {
		this.agentVersion = agentVersion;
		this.agentVersionFloat = VersionUtil.makeVersion(agentVersion);
	}
	
	public boolean excute(byte [] protocol)
	{
		
		if (channelHandler.channel().isActive()) {
			
			// The write passes through the pipeline, where ChannelCommandHandler copies the byte[]
			// unchanged; the method returns true once the write is queued, without waiting for the
			// write to succeed.
			channelHandler.writeAndFlush(protocol);

			return true;
		} else {
			logger.warn(name + "[" + ip + "] Command Send Fail [ Agent Shutdown]");
			
			return false;
		}
	}
	
	public boolean isChannelChanged()
	{
		// Becomes true as soon as the channel is inactive.
		return !channelHandler.channel().isActive();
	}
	
	public Channel getChannel() {
		if (channelHandler != null)
			return channelHandler.channel();
		return null;
	}

	public void setLocalAddress(UserSocketAddress localAddress) {
		this.localAddress = localAddress;
		
		
	}

	public UserSocketAddress getLocalAddress() {
		return this.localAddress;
	}

	public void setAgentType(int agentType) {
		this.agentType = agentType;
		
	}
	
	public boolean isJ2EE() {
		return this.agentType == AGENT_J2EE;
	}
	
	public boolean isSYSMON() {
		return this.agentType == AGENT_SYSMON;
	}
	
	public boolean isIAgent() {
		return this.agentType == AGENT_IAGENT;
	}

	public ChannelHandlerContext getChannelHandler() {
		return channelHandler;
	}

	
}
