/*
 * Runs an embedded Jetty server that hosts one web application at the root path, driven by a start
 * or stop argument. With the home system property set, it serves a war under home/war if that file
 * exists, or else the webapps/ROOT folder. Without that property, it serves the source webapp tree
 * and keeps its work files under jetty.<port> in the working directory. Both layouts empty the
 * temp folder first. A background thread then writes temp/start.pid and checks it every second;
 * deleting that file stops the server and exits the JVM.
 */
package com.quavilix;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.WebAppContext;

public class Main {
	/**
	 * Upper bound for the request thread pool; start also keeps at least 100 threads alive.
	 */
	private static final int MAX_THREAD_COUNT = 1024;
	private Server server = null;
	private int port = 8800;

	/**
	 * Exits with status 0 even when stopping the server throws. The server is null only if start
	 * never ran, and then only the exit runs.
	 */
	public void shutdown() {
		try {
			if (server != null)
				server.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		shutdown(0);

	}

	public void shutdown(int status) {
		System.out.println("shutdown(int status) - [" + status + "]");
		// Runtime.exit runs shutdown hooks and deleteOnExit deletions, so the pid file registered
		// in start is removed here.
		Runtime.getRuntime().exit(status);
	}

	public void init() throws Exception {
		System.out.println("System property: user.timezone=" + System.getProperty("user.timezone") + ","
				+ "file.encoding=" + System.getProperty("file.encoding"));
	}

	private List<ContainerInitializer> jspInitializers() {
		JettyJasperInitializer sci = new JettyJasperInitializer();
		ContainerInitializer initializer = new ContainerInitializer(sci, null);
		List<ContainerInitializer> initializers = new ArrayList<ContainerInitializer>();
		initializers.add(initializer);

		return initializers;
	}

	
	public void start(String[] args) throws Exception {
		QueuedThreadPool threadPool = new QueuedThreadPool(MAX_THREAD_COUNT);
		threadPool.setMinThreads(100);
		threadPool.setDetailedDump(true);
		
		
		server = new Server(threadPool);

		ServerConnector connector = new ServerConnector(server);
		
		// With -Dhttp.port=9090 the connector listens on 9090; without the property the field
		// default of 8800 stays. A non-numeric value throws NumberFormatException, which main
		// catches before exiting with -1.
		String read_server_port = System.getProperty("http.port");

		if (!Objects.isNull(read_server_port)) {
			port = Integer.valueOf(read_server_port);
		}
		
		connector.setPort(port);
		
		server.setConnectors(new Connector[] { connector });

		WebAppContext context = new WebAppContext();
		context.getServletContext().setAttribute("platform", "SecuLogic-Server ");
		// 100 * 1024 * 1024 = 104857600 bytes is the largest form body Jetty will parse; larger
		// form posts fail.
		context.getServletContext().getContextHandler().setMaxFormContentSize(100 * 1024 * 1024);


		// Jars on the server classpath whose names match this pattern (servlet API, JSTL, or
		// anything containing taglibs) are scanned, so the JSP engine finds their tag libraries.
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",".*/[^/]*servlet-api-[^/]*\\.jar$|.*/javax.servlet.jsp.jstl-.*\\.jar$|.*/.*taglibs.*\\.jar$");
		// The Jasper initializer and an instance manager are what the JSP engine needs to compile
		// and run JSPs in an embedded context.
		context.setAttribute("org.eclipse.jetty.containerInitializers", jspInitializers());
		context.setAttribute(
				InstanceManager.class.getName(),
				new SimpleInstanceManager());

		// Stops the default servlet from listing a folder's contents.
		context.setInitParameter("org.eclipse.jetty.servlet.Default.dirAllowed", "false");
		
		String homeOrNull = System.getProperty("seculogic.home");
		
		if (homeOrNull != null) {
			// A relative home is made absolute; for example, ../srv run from /opt/app becomes
			// /opt/srv.
			String homePath = getMostResolvedPath(new File(System.getProperty("seculogic.home")));

			System.out.println(":homePath >" + homePath);
			System.setProperty("enable.chartclay", "false");
			
			String warFile = Stream.of(homePath, "war", "seculogic.server.war").collect(Collectors.joining(File.separator)); // $base/war/seculogic.server.war
			String tempDir = Stream.of(homePath, "temp").collect(Collectors.joining(File.separator)); // $base/temp
			
			// Runs before the pid thread starts and before Jetty unpacks into basetempdir, so
			// leftovers from an earlier run are removed first.
			cleanTemp(tempDir);
			
			String startPid = Stream.of(homePath,"temp", "start.pid").collect(Collectors.joining(File.separator)); // $base/temp/start.pid					
			String webRootDir = Stream.of(homePath,"webapps", "ROOT").collect(Collectors.joining(File.separator)); // $base/webapps/ROOT
			String webDesc = Stream.of(webRootDir,"WEB-INF", "web.xml").collect(Collectors.joining(File.separator)); // $base/webapps/ROOT/WEB-INF/web.xml

			context.setAttribute("org.eclipse.jetty.webapp.basetempdir", tempDir);

     		File warFileCheck = new File(warFile);
     		
            // The war file takes precedence; the exploded ROOT folder with its own web.xml is used
            // only when the war is absent.
            if(warFileCheck.exists()) {
			     context.setWar(warFile);	// war 파일이 존재하면, war 파일을 로드한다. 
            } else {
            	context.setDescriptor(webDesc);	// war 파일이 없을 경우 , webapps/ROOT 을 로드한다. 
			    context.setResourceBase(webRootDir);            	
            }

			// A non-daemon thread whose loop never ends, so it keeps the JVM alive until shutdown
			// exits it.
			Thread thread_live_check = new Thread(() -> {
		
				try (BufferedWriter fw = new BufferedWriter(new FileWriter(startPid, false))) {
					// The runtime name is typically pid@host.
					fw.write(ManagementFactory.getRuntimeMXBean().getName());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			
				new File(startPid).deleteOnExit();	// 강제종료시 자연스럽게 프로세스 종료.

				// shut down once the pid file has been removed
				while (true) {
					try {
						// Checks once a second. Errors, including any thrown by shutdown, are
						// printed and polling continues.
						Thread.sleep(1000);
						
						if (!new File(startPid).exists()) {
							shutdown();
						}
						
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});

			thread_live_check.start();

			// Classes are looked up on the server classpath before the webapp's own WEB-INF
			// classes and lib jars.
			context.setParentLoaderPriority(true);
		} else {

			// 테스트관련
			System.setProperty("seculogic.home", Stream
					.of(System.getProperty("user.dir"), "jetty." + port)
					.collect(Collectors.joining(File.separator))); // ./jetty.<port>
			
			// The home property was just set to user.dir/jetty.<port>, so this is the same folder
			// used as basetempdir below; port 8800 gives ./jetty.8800/temp.
			cleanTemp(Stream.of(System.getProperty("seculogic.home"), "temp").collect(Collectors.joining(File.separator))); // $base/temp
			
	

			// Relative paths resolve against the working directory, so this layout needs the
			// process started from the project root.
			context.setDescriptor("seculogic_web/src/main/webapp/WEB-INF/web.xml");
			context.setResourceBase("seculogic_web/src/main/webapp");	// CSS, JS, HTML 등을 표시하려면 이 설정을 해줘야 한다. 

			context.setAttribute(
					"org.eclipse.jetty.webapp.basetempdir",
					Stream.of(System.getProperty("user.dir"), "jetty." + port, "temp").collect(Collectors.joining(File.separator)));

			// Serves static files at the root path without memory-mapped buffers.
			ServletHolder holder = new ServletHolder(new DefaultServlet());
			
			holder.setInitParameter("useFileMappedBuffer", "false");
			
			// The enable flag is true in this layout and false in the home layout.
			System.setProperty("enable.chartclay", "true");
			
			context.addServlet(holder, "/");
			
			
			Thread thread_live_check = new Thread(() -> {
				// Built from the home property set above, so the pid file lands in the temp folder
				// that was just cleaned.
				String startPid = Stream.of(System.getProperty("seculogic.home"),"temp", "start.pid").collect(Collectors.joining(File.separator)); // ./jetty.<port>/temp/start.pid
				try (BufferedWriter fw = new BufferedWriter(new FileWriter(startPid, false))) {
				fw.write(ManagementFactory.getRuntimeMXBean().getName());
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			new File(startPid).deleteOnExit();	// 강제종료시 자연스럽게 프로세스 종료.

			// shut down once the pid file has been removed
			while (true) {
				try {
					Thread.sleep(1000);
					if (!new File(startPid).exists()) {
						shutdown();
					}
					
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			});

			thread_live_check.start();
		}
		context.setContextPath("/");
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		contexts.setHandlers(new Handler[] { context });
		server.setHandler(contexts);
		// start binds the port, and join then blocks this thread until the server stops.
		server.start();
		server.join();

		// Reached only after join returns, that is, once the server has stopped.
		System.out.println(" seculogic.server startup. seculogic.home //=" + System.getProperty("seculogic.home") + ", "
				+ "port=" + connector.getPort());
	}

	/**
	 * Deletes each subdirectory of tempDir but keeps plain files, then creates tempDir if it is
	 * absent. When the directory does not exist, the first stream is empty and only the create
	 * step runs. Failures are printed and skipped.
	 */
	private void cleanTemp(String tempDir) {
		Stream.of(new File(tempDir))
				.filter(f -> f.exists())
				.flatMap(f->{
					return Arrays.stream(f.listFiles());})	
			.filter(f -> {
				return f.isDirectory();})
			.forEach(f -> {

				try {
					FileUtils.deleteDirectory(f);
				} catch (IOException e) {
					e.printStackTrace();
				}
			});

		Stream.of(new File(tempDir))
				.filter(f -> !f.exists())
				.forEach(f -> {
					try {
						FileUtils.forceMkdir(f);
					} catch (IOException e) {
						e.printStackTrace();
					}
				});
	}

	private static String getFilePrefix(File f) {
		// Returns the lower-cased name up to the last hyphen, or null if there is none;
		// Lib-Core-2.1.jar gives lib-core.
		String s = f.getName().toLowerCase();
		int k = s.lastIndexOf("-");
		if (k < 0)
			return null;
		return s.substring(0, k);
	}

	/**
	 * The canonical form resolves symlinks and relative parts; if that throws, the absolute path
	 * is returned instead.
	 */
	private static String getMostResolvedPath(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			return file.getAbsolutePath();
		}
	}

	public static void main(String[] args) throws Exception {
		Main viewServer = new Main();

		// Only start or stop is accepted as the first argument; anything else, or no argument at
		// all, throws.
		if (args.length >= 1 && (args[0].equals("stop") || args[0].equals("start"))) {
			String homeOrNull = System.getProperty("seculogic.home");

			System.out.println("Using JRE: " + System.getProperty("java.home"));
			System.out.println(
					"Server home: " + ((homeOrNull != null) ? getMostResolvedPath(new File(homeOrNull)) : "Not specified"));

			// stop exits this JVM with status 0; no server has been created in it.
			if (args[0].equals("stop")) {
				viewServer.shutdown(0);

			} else if (args[0].equals("start")) {
				try {
					viewServer.init();
					// Any exception during startup is printed, and the JVM then exits with -1.
					viewServer.start(args);

				} catch (Exception e) {
					e.printStackTrace();

					viewServer.shutdown(-1);
				}
			} else {
				throw new RuntimeException("Invalid Command");
			}
		} else {
			throw new RuntimeException("Invalid Command");
		}
	}
}
