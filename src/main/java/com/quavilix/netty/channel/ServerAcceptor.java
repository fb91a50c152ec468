/*
 * Daemon thread that starts a Netty TCP server on listenPort. Boss and worker event loop sizes
 * come from ConfigManager items. Each accepted connection gets a pipeline of the byte[] encoder, a
 * delimiter frame decoder capped at bufferSize, and ChannelServerHandler. If the port is below
 * 1000 or the bind fails, isStart becomes false and shutdown does nothing. Otherwise shutdown
 * closes the listening channel and blocks until both event loop groups have terminated.
 */
package com.quavilix.netty.channel;

import com.quavilix.common.util.ThreadUtil;
import com.quavilix.seculogic.entity.Constants;
import com.quavilix.seculogic.manager.ConfigManager;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ServerAcceptor extends java.lang.Thread {

	/**
	 * Must be at least 1000, or bootstrap refuses to start.
	 */
	protected int	listenPort			= -1;
	/**
	 * Maximum frame length for the delimiter decoder; a longer frame causes a
	 * TooLongFrameException instead of reaching the handler.
	 */
	protected int	bufferSize	= -1;
	
	private ChannelFuture channelFuture;

	private NioEventLoopGroup bossGroup;
	private NioEventLoopGroup workerGroup;
	
	/**
	 * Stays true unless bootstrap rejects the port or fails to bind.
	 */
	private boolean isStart = true;
	private static Logger logger = Logger.getLogger(ServerAcceptor.class);

	
	public ServerAcceptor(int listenPort, int bufferSize) {
		this.listenPort = listenPort;

		this.bufferSize = bufferSize;


		super.setName("SecuLogic Server - TCP Acceptor(" + listenPort + ")");

		// As a daemon, this thread does not keep the JVM alive.
		setDaemon(true);
	}

	public void run() {
		bootstrap();
	}


	 /**
	  * Returns as soon as the bind completes; the server then runs on the event loop threads, not
	  * on this one.
	  */
	 private void bootstrap() {
	        // For example, port 80 is rejected and port 1000 is accepted.
	        if (listenPort < 1000) {
	            logger.info("SecuLogic Server TCP[" + listenPort + "] is not  vaild port 1000 more ");
	            isStart = false;
	            return;
	        }
	        
	        int boosThreadCnt = ConfigManager.getItem("tcp_manage_accept_count").getIntValue();
	        int workThreadCnt = ConfigManager.getItem("tcp_manage_client_count").getIntValue();

	        bossGroup = new NioEventLoopGroup(boosThreadCnt);
	        workerGroup = new NioEventLoopGroup(workThreadCnt);

	        try {
		        logger.info("SecuLogic Server TCP[" + listenPort + "] pakcet frame max buffer size : " + bufferSize + "...bootstrap");
		            
	            ServerBootstrap boot = new ServerBootstrap();
	            // SO_REUSEADDR lets a restarted server bind the port while old connections are
	            // still in TIME_WAIT.
	            boot.group(bossGroup, workerGroup)
	                    .option(ChannelOption.SO_REUSEADDR, true)
	                    .channel(NioServerSocketChannel.class)
	            		.handler(new LoggingHandler(LogLevel.INFO))
	            		.childHandler(new ChannelInitializer<SocketChannel>() {
							@Override
							public void initChannel(SocketChannel ch) {
								ChannelPipeline p = ch.pipeline();
								// Added first, but as an outbound handler it only sees writes.
								// Inbound bytes go to the decoder next, then to
								// ChannelServerHandler.
								p.addLast(new ChannelCommandHandler());
								// Splits the inbound stream at NETTY_RECORD_DELIMITER_BYTES; by
								// default the delimiter is stripped from each frame.
								p.addLast( new DelimiterBasedFrameDecoder(bufferSize, Unpooled.wrappedBuffer(Constants.NETTY_RECORD_DELIMITER_BYTES)));
								p.addLast(new ChannelServerHandler());
								
								
							}
						});
	            // sync blocks until the bind finishes, so a bind failure is thrown into the catch
	            // below.
	            channelFuture = boot.bind(listenPort).sync();
	        } 
	        catch (Exception e) {
	            logger.error("SecuLogic Server Acceptor TCP Listen Exception listenPort=" + listenPort + " msg=" + e.getMessage(), e);
	            isStart = false;
	        }
	    }


	public void shutdown() {
		if (isStart) {
			channelFuture.channel().close();
			bossGroup.shutdownGracefully();
			workerGroup.shutdownGracefully();
			try {
				// These 1 ms waits return almost at once; the polling loops below do the real
				// waiting, every 100 ms.
				bossGroup.awaitTermination(1, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				logger.info("Accept Shutdown InterruptedException", e);
			}
			try {
				workerGroup.awaitTermination(1, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				logger.info("Client Shutdown InterruptedException", e);
			}

			while(true) {
			if(bossGroup.isTerminated())
				break;
			
				ThreadUtil.sleep(100);
			}

			while(true) {
				if(workerGroup.isTerminated())
					break;
				
				ThreadUtil.sleep(100);
			}
			
			
			// Both values are true at this point, because the loops above only exit on
			// termination.
			boolean isBossGroupShutdown = bossGroup.isTerminated();
			boolean isWorkerGroupShutdown = workerGroup.isTerminated();
			logger.info("SecuLogic Server TCP[" + listenPort + "] Shutdown... isBossTerminated = " + isBossGroupShutdown + ",isWorkerGroupTerminated =" + isWorkerGroupShutdown);
		}
	}


}
