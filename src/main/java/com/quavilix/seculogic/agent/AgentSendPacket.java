/*
 * Builds an outbound message for one agent. The header holds the header name, type name, float
 * version and compress flag, which is the same field order that Packet.parseHeader reads. The body
 * comes from the supplied buffer and is compressed with CompressUtil.compressSpeed when the flag
 * is set. send writes the header and body to a stream and flushes it. getSendStream returns the
 * assembled buffer instead, and sendPacket passes this object to the agent's own sendPacket.
 */
package com.quavilix.seculogic.agent;

import com.quavilix.common.util.CommonByteArrayOutput;
import com.quavilix.common.util.CompressUtil;
import com.quavilix.seculogic.entity.Agent;

import java.io.IOException;
import java.io.OutputStream;

public class AgentSendPacket {
    public Agent agent;
    private boolean isCompress = false;
    private CommonByteArrayOutput cbao = null;

    private String headerName;
    private String typeName;
    private float typeVersion;

    public AgentSendPacket(Agent agent, CommonByteArrayOutput cbao, boolean isCompress,
                           String headerName, String typeName, float typeVersion) {
        this.agent = agent;
        this.cbao = cbao;
        this.isCompress = isCompress;
        this.headerName = headerName;
        this.typeName = typeName;
        this.typeVersion = typeVersion;
    }

    /**
     * Builds a fresh header on every call; the local cbao shadows the body field.
     */
    private CommonByteArrayOutput getHeader() throws IOException {
        CommonByteArrayOutput cbao = new CommonByteArrayOutput();
        cbao.writeText(headerName);
        cbao.writeText(typeName);
        cbao.writeFloat(typeVersion);
        cbao.writeBoolean(isCompress);
        return cbao;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Compression is redone on each call, over the whole body array.
     */
    private byte[] getBodyBytes() {
        if (isCompress) {
            return CompressUtil.compressSpeed(cbao.toByteArray());
        } else {
            return cbao.toByteArray();
        }
    }

    public void send(OutputStream outputStream) throws IOException {
        CommonByteArrayOutput outArray = getHeader();
        // This uses the two-argument write with true, while getSendStream uses the one-argument
        // form, so the two paths may not produce identical bytes.
        outArray.write(getBodyBytes(), true);

        outputStream.write(outArray.toByteArray());
        outputStream.flush();

    }

    public CommonByteArrayOutput getSendStream() throws IOException {
        CommonByteArrayOutput outArray = getHeader();
        outArray.write(getBodyBytes());
        return outArray;
    }

    public void sendPacket() throws IOException {
        agent.sendPacket(this);
    }

}
