/*
 * Holds one inbound message's bytes together with the connection it arrived on. setByteArray wraps
 * the bytes in a reader. parseHeader then reads four header fields from it in order: name text,
 * type text, float version and compress flag. Later reads through getCommonByteArrayInput use that
 * same reader. setChannelHandlerContext caches the sender's IP and port, and findKey joins type
 * and version into a lookup string.
 */
package com.quavilix.network;

import com.quavilix.common.util.CommonByteArrayInput;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.log4j.Logger;

public class Packet {
    static Logger logger = Logger.getLogger(Packet.class);

    private ChannelHandlerContext ctx = null;

    private CommonByteArrayInput cbai = null;

    public String protocolName = null;

    public String protocolType = null;

    public float protocolVersion = 0;

    public boolean isCompress = false;

    private String remoteIp = null;

    private int remotePort = 0;

    public String ip = null;

    public void setByteArray(byte[] byteArr) {
        cbai = new CommonByteArrayInput(byteArr);
    }

    /**
     * Needs setByteArray to have run first. An IOException is only logged, so fields read before
     * the failure keep their new values and the rest keep their previous values.
     */
    public void parseHeader() {
        try {
            protocolName = cbai.readText();
            protocolType = cbai.readText();
            protocolVersion = cbai.readFloat();
            isCompress = cbai.readBoolean();
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }
    }

    public CommonByteArrayInput getCommonByteArrayInput() {
        return cbai;
    }

    /**
     * A null context is ignored, which leaves any earlier context, IP and port in place. The
     * remote address is assumed to be an InetSocketAddress.
     */
    public void setChannelHandlerContext(ChannelHandlerContext ctx) {
        if (ctx != null) {
            this.ctx = ctx;

            Channel channel = ctx.channel();
            InetSocketAddress socket = (InetSocketAddress) channel.remoteAddress();
            remoteIp = socket.getAddress().getHostAddress();
            remotePort = socket.getPort();
        }
    }

    public ChannelHandlerContext getChannelHandlerContext() {
        return ctx;
    }

    private String getRemodeIp(ChannelHandlerContext ctx) {
        return remoteIp;
    }

    /**
     * Returns only the cached IP text, which stays null until a non-null context has been set.
     */
    public String getRemotePortIp() {
        return remoteIp;
    }

    public int getRemotePort() {
        return remotePort;
    }

    /**
     * For example, type "LOGIN" with version 1.0f gives "LOGIN-1.0". A null type is joined as the
     * text "null".
     */
    public String findKey() {
        return String.join("-", protocolType, String.valueOf(protocolVersion));
    }

    /**
     * Leaves out remotePort and the context.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("PacketInfo protocolName=" + protocolName);
        sb.append(", protocolType=" + protocolType);
        sb.append(", protocolVersion=" + protocolVersion);
        sb.append(", isCompress=" + isCompress);
        sb.append(", remoteIp=" + remoteIp);
        return sb.toString();
    }

}
