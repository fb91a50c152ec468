package com.quavilix.test.loadrunner.netty;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server sends nothing back for Tx frames, so this only logs the connection state and closes
 * the channel on errors. Anything read passes on to the pipeline tail, which releases it.
 */
public class J2EEClientHandler extends ChannelInboundHandlerAdapter {
    static final Logger logger = LoggerFactory.getLogger("J2EEClientHandler");

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        logger.info("Connected " + ctx.channel().remoteAddress());
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        logger.info("Disconnected " + ctx.channel().remoteAddress());
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        logger.error("J2EEClient channel error", cause);
        ctx.close();
    }
}
