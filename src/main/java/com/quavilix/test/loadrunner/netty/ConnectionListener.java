package com.quavilix.test.loadrunner.netty;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.EventLoop;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * When a connect fails, asks the client to connect again after RETRY_DELAY_SECONDS, on the event
 * loop of the failed channel. J2eeClient.tryConnect() only reconnects while the channel is still
 * inactive, and each new connect gets a new listener, so failures keep retrying until one succeeds
 * or the event loop is shut down.
 */
public class ConnectionListener implements ChannelFutureListener {
    static final Logger logger = LoggerFactory.getLogger("ConnectionListener");
    private static final long RETRY_DELAY_SECONDS = 3;

    private final J2eeClient client;

    public ConnectionListener(J2eeClient client) {
        this.client = client;
    }

    @Override
    public void operationComplete(ChannelFuture future) throws Exception {
        if (future.isSuccess()) {
            logger.info("Connect success " + future.channel().remoteAddress());
            return;
        }

        EventLoop loop = future.channel().eventLoop();
        // After J2eeClient.shutdown() the loop refuses new tasks, so no retry is scheduled.
        if (loop.isShuttingDown()) {
            return;
        }
        logger.warn("Connect failed, retry in " + RETRY_DELAY_SECONDS + "s : " + future.cause());
        loop.schedule(client::tryConnect, RETRY_DELAY_SECONDS, TimeUnit.SECONDS);
    }
}
