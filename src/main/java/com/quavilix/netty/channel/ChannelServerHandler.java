/*
 * Netty inbound handler for frames that the delimiter decoder has already split. It copies each
 * frame into a Packet that is bound to this channel's context, parses the packet header, and
 * passes the packet to TcpPacketProcessThread. It flushes queued writes after each read batch and
 * logs disconnects.
 */
package com.quavilix.netty.channel;

import com.quavilix.network.Packet;
import com.quavilix.seculogic.thread.TcpPacketProcessThread;

import io.netty.buffer.AbstractReferenceCountedByteBuf;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.SlicedByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.nio.ByteOrder;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class ChannelServerHandler extends SimpleChannelInboundHandler<Object> {
	private static Logger logger = Logger.getLogger(ChannelServerHandler.class);
	/**
	 * ServerAcceptor creates one handler per accepted connection, so this lock only serializes
	 * reads on a single channel.
	 */
	private final Lock		lock					= new ReentrantLock();

	@Override
	public void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
		Packet packet = null;
		try {
			if (msg instanceof SlicedByteBuf) {

				SlicedByteBuf sbuf = (SlicedByteBuf) msg;
				// The byte order of the view does not change the bytes that readBytes copies into
				// the array.
				ByteBuf byteBuf = sbuf.order(ByteOrder.nativeOrder());
				packet = new Packet();
				packet.setChannelHandlerContext(ctx);
				// The bytes are copied out because SimpleChannelInboundHandler releases msg after
				// channelRead0 returns.
				byte b[] = new byte[byteBuf.readableBytes()];
				byteBuf.readBytes(b);
				packet.setByteArray(b);

				packet.parseHeader();
				// The Packet carries ctx, so later processing can reach this connection.
				TcpPacketProcessThread.processRequest(packet);				
			} 
			
			else if (msg instanceof AbstractReferenceCountedByteBuf) {
				AbstractReferenceCountedByteBuf sbuf = (AbstractReferenceCountedByteBuf) msg;
				ByteBuf byteBuf = sbuf.order(ByteOrder.nativeOrder());

                lock.lock();
                try {

				packet = new Packet();
				packet.setChannelHandlerContext(ctx);
				byte b[] = new byte[byteBuf.readableBytes()];
				byteBuf.readBytes(b);
				packet.setByteArray(b);

				packet.parseHeader();
				TcpPacketProcessThread.processRequest(packet);
                } finally {
                	lock.unlock();
                }

			}
		} catch (Exception e) {
			// Exceptions from parsing or processing are logged here and are not passed on to
			// exceptionCaught.
			logger.warn(e.getMessage(), e);
		}
	}

	@Override
	public void channelReadComplete(ChannelHandlerContext ctx) {
		// Flushes writes that were queued during this read batch.
		ctx.flush();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		cause.printStackTrace();
	}
	
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        Channel channel = ctx.channel();
        
        logger.info("SecuLogic agent is disconnected :" + channel);
        
        super.channelInactive(ctx);
    }


}
