/*
 * Netty outbound encoder that copies byte[] messages unchanged into the outgoing buffer; messages
 * of any other type produce no bytes.
 */
package com.quavilix.netty.channel;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class ChannelCommandHandler extends MessageToByteEncoder<Object> {

	@Override
	protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception {
		if (msg instanceof byte[]) {
			byte[] writePacket = (byte[]) msg;

			out.writeBytes(writePacket);
		}
	}
	


}
