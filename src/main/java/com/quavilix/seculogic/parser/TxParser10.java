/*
 * Decodes one transaction report from a packet into a Tx, attaches an AgentDetection when the
 * agent flagged a detection, and passes the Tx to ReceiveDataGateway.
 */
package com.quavilix.seculogic.parser;

import com.quavilix.common.util.CommonByteArrayInput;
import com.quavilix.network.Packet;
import com.quavilix.seculogic.define.policy.AgentDetection;
import com.quavilix.seculogic.define.stat.perf.tx.Tx;
import com.quavilix.seculogic.gw.ReceiveDataGateway;

import java.io.EOFException;

import org.apache.log4j.Logger;

public class TxParser10 {
	private static Logger logger = Logger.getLogger(TxParser10.class);

	public static void process(Packet packet) {
		CommonByteArrayInput cbai = packet.getCommonByteArrayInput();
		CommonByteArrayInput cbaiSub = null;
		Tx tx = null;
		byte[] b = null;
		try {
			b = cbai.readBytes(packet.isCompress);
			cbaiSub = new CommonByteArrayInput(b);

			tx = new Tx();
			
			// collectTime is the server's receive time, kept separate from agentCallTime, which is
			// read from the payload.
			tx.collectTime = System.currentTimeMillis();
			
			tx.protocolVersion = packet.protocolVersion;
			tx.agentCallTime = cbaiSub.readDecimal();

			tx.agentId = cbaiSub.readText();
			tx.agentHostName = cbaiSub.readText();
			tx.agentHostIp = cbaiSub.readText();
			tx.siteName = cbaiSub.readText();
			tx.serviceName = cbaiSub.readText();
			tx.elapsedTime = cbaiSub.readDecimalInt();

			tx.success = cbaiSub.readBoolean();
			tx.isDetection = cbaiSub.readBoolean();
			tx.isPrevention = cbaiSub.readBoolean();
			tx.isNewUserSid = cbaiSub.readBoolean();
			tx.isNewApSid = cbaiSub.readBoolean();
			// Header fields are read from the same stream here, so they sit between the flags and
			// the optional detection block.
			tx.parseHttpHeaderInfo(cbaiSub);

			// if detection -> --------------------------
			if (tx.isDetection) {
				AgentDetection ad = new AgentDetection(false);
				ad.setEventMasterId(cbaiSub.readText());
				ad.detectionId = cbaiSub.readText();
				ad.policyBase = cbaiSub.readText();
				ad.policyGroup = cbaiSub.readText();
				ad.policyType = cbaiSub.readText();
				ad.policySetName = cbaiSub.readText();
				ad.policyRuleName = cbaiSub.readText();
				ad.siteName = cbaiSub.readText();
				ad.serviceName = cbaiSub.readText();
				ad.domainName = cbaiSub.readText();
				ad.eventLevel = cbaiSub.readText();
				ad.detectionMessage = cbaiSub.readText();
				tx.agentDetection = ad;
			}
			
			// setMapping runs on the complete Tx, detection included, before it is handed on.
			tx.setMapping();
			ReceiveDataGateway.addTx(tx);

		} catch (NullPointerException e) {
			logger.warn(e,e);
			
		} catch (EOFException e) {
			logger.warn(e,e);
			
		} catch (Exception e) {
			logger.warn("Tx Parser Error", e);
		}
	}

}
