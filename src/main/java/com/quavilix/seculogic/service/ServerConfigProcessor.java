/*
 * Restarts the TCP receiver threads on request and reports the outcome as plain text.
 * setRequestValue must be called before process, because process writes through the stored writer
 * and reads the stored protocolName. Only "igTcpListenerRestart" triggers any work; any other name
 * writes nothing and just closes the writer.
 */
package com.quavilix.seculogic.service;

import com.quavilix.seculogic.MainServer;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.entity.User;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ServerConfigProcessor extends Processor {
	
	static Logger logger = Logger.getLogger(ServerConfigProcessor.class);
	
	@Override
	public void setRequestValue(String groupName, String serverName, String protocolName, String menuId, HttpServletRequest request, HttpServletResponse response, Hashtable htGroupParam ) throws IOException {
		this.groupName = groupName;
		this.serverName = serverName;
		this.protocolName = protocolName;
		this.menuId = menuId;
		this.request = request;
		this.response = response;
		this.writer = this.response.getWriter();
		this.user = (User) request.getSession().getAttribute("sessionAccount");		
	}

	
	@Override
	public void process() throws Exception {
		try {
			// A null protocolName throws here, and the catch then reports a restart failure.
			if(protocolName.equals("igTcpListenerRestart")){
				igTcpListenerRestart();
			}
		}catch(Exception e) {
			logger.error("Exception ="+protocolName,e);
			// Any exception from the stop or start calls ends in this failure text, after logging.
			this.writer.print("Integration Tcp Listener restarting Fail");
		}finally {
			this.writer.close();
		}
	}
		
	private void igTcpListenerRestart(){
		if(Config.isIntegrationServerStart()){
			// Stops the receivers before starting them again. The success text is written only if
			// both calls return.
			MainServer.stopTcpReceiverThreads();
			
			MainServer.startTcpReceiverThreads();
			writer.print("Integration Tcp Listener restarting Success");
			
		}else{
			// Nothing is restarted when the integration server is not running.
			writer.print("Integration Server Engine not Start ");
		}
	}
}
