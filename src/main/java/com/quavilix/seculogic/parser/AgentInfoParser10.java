/*
 * Decodes an agent's self-description from a network packet into an Agent bound to the packet's
 * channel, then hands it to ReceiveDataGateway.
 */
package com.quavilix.seculogic.parser;

import com.quavilix.common.util.CommonByteArrayInput;
import com.quavilix.network.Packet;
import com.quavilix.seculogic.entity.Agent;
import com.quavilix.seculogic.gw.ReceiveDataGateway;

import org.apache.log4j.Logger;

public class AgentInfoParser10 {

	private static Logger logger = Logger.getLogger(AgentInfoParser10.class);
	
	public static void process(Packet packet) {
		try {

			CommonByteArrayInput cbai = packet.getCommonByteArrayInput();
			// The payload is one byte block, decompressed when packet.isCompress is set, and it is
			// read through a fresh reader.
			byte[] b = cbai.readBytes(packet.isCompress);
			cbai = new CommonByteArrayInput(b);

			Agent agent = new Agent(packet.getChannelHandlerContext());

			// Fields are read strictly in sending order; inserting, dropping or reordering a read
			// shifts every later field.
			agent.agentType = cbai.readText();
			agent.agentId = cbai.readText();
			agent.agentIp = cbai.readText();
			agent.hostName = cbai.readText();
			agent.homeDir = cbai.readText();
			agent.statusTriggerTime = cbai.readDecimal();
			agent.agentVersion = cbai.readText();
			agent.isValidLicense = cbai.readBoolean();
			agent.licenseKey = cbai.readText();
			agent.licenseMessage = cbai.readText();
			agent.tcpInfoPort = cbai.readDecimalInt();
			agent.tcpTxPort = cbai.readDecimalInt();
			agent.setDomains(cbai.readText());
			agent.osCpuCount = cbai.readDecimalInt();
			agent.osName = cbai.readText();
			agent.osVersion = cbai.readText();
			agent.osArch = cbai.readText();
			agent.osUserName = cbai.readText();
			agent.osUserDir = cbai.readText();
			agent.jreHome = cbai.readText();
			agent.jreVersion = cbai.readText();

			ReceiveDataGateway.addAgentInfo(agent);

		} catch (Exception e) {
			// Any read failure, such as a truncated block, is logged and the agent is not
			// registered.
			logger.warn("Info Parser Error", e);
		}

	}

}
