/*
 * Servlet that only manages server lifetime: init sets the release-note folder and starts
 * MainServer, and destroy logs and stops it.
 */
package com.quavilix.seculogic.servlet;

import com.quavilix.seculogic.MainServer;
import com.quavilix.util.VersionUtil;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

public class ServerLauncher extends HttpServlet {
	static Logger logger = Logger.getLogger(ServerLauncher.class);

	public void init(ServletConfig config) {
		// The release-note folder is the webapp root's common/releaseNote directory, and it is set
		// before the server starts.
		VersionUtil.dir = config.getServletContext().getRealPath("/") + File.separator + "common" + File.separator + "releaseNote";
		MainServer.startServer();
	}

	public void destroy() {
		logger.info("Server Destroy ....... Start");
		MainServer.stopServer();
	}
}
