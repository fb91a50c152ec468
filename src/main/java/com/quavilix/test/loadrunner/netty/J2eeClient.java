/*
 * A Netty TCP client to a fixed loopback address on port 7721, with one channel per create() call.
 * create() configures the bootstrap, starts an asynchronous connect and attaches a
 * ConnectionListener. getChannel(), tryConnect() and shutdown() read channelFuture, so they need a
 * prior create(). tryConnect() checks once and reconnects when needed, and shutdown() closes the
 * channel and waits for the event loop group to end.
 */
package com.quavilix.test.loadrunner.netty;

import com.quavilix.common.util.ThreadUtil;
import com.quavilix.common.util.TimeUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoop;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.bytes.ByteArrayEncoder;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class J2eeClient {
    static final Logger logger = LoggerFactory.getLogger("J2eeClient");

    private ChannelFuture channelFuture;
    private EventLoopGroup event;

    private String ip = "127.0.0.1";
    private int port = 7721;

    public void create(Bootstrap boot, EventLoopGroup event) {
        this.event = event;

        // The pipeline ends in ByteArrayEncoder, which is why callers write byte[] values.
        // TCP_NODELAY false leaves Nagle batching on, and SO_SNDBUF is 1048576 bytes, or 1 MiB.
        boot.group(event)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, false)
                .option(ChannelOption.SO_SNDBUF, 1048576)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel sc) throws Exception {
                        sc.pipeline()
                                .addLast(new J2EEClientHandler())
                                .addLast(new ByteArrayEncoder());
                    }
                });

        // connect returns at once, so the channel may not be active until the future completes.
        this.channelFuture = boot.connect(ip, this.port);
        this.channelFuture.addListener(new ConnectionListener(this));
    }

    public Channel getChannel() {
        return this.channelFuture.channel();
    }

    /**
     * Runs right after create(), while the connect may still be pending. If the channel is not
     * active yet, it closes that channel, reconnects on its event loop and replaces channelFuture.
     */
    public void tryConnect() {
        System.out.println("--- Connect Event Checker /" + TimeUtil.getYYYYmmddHHmmss(System.currentTimeMillis()));
        if (!this.getChannel().isActive()) {
            System.out.println("----------> Retry...");
            EventLoop loop = channelFuture.channel().eventLoop();
            EventLoopGroup group = this.event;
            channelFuture.channel().close();
            // create() sets event to the single loop; restoring the original group lets shutdown()
            // terminate the whole group, and with it that loop.
            this.create(new Bootstrap(), loop);
            this.event = group;
        }
    }

    public void shutdown() {
        // Waits 1 ms, then polls every 100 ms, so this returns only once the group has terminated;
        // the logged flag is therefore true.
        channelFuture.channel().close();

        event.shutdownGracefully();
        try {
            event.awaitTermination(1, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            logger.info("Accept Shutdown InterruptedException", e);
        }

        while (!event.isTerminated()) {
            ThreadUtil.sleep(100);
        }

        boolean isBossGroupShutdown = event.isTerminated();
        logger.info("Server TCP[" + port + "] Shutdown... isBossTerminated = " + isBossGroupShutdown);
    }

}
