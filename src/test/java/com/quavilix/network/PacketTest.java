/*
 * Round-trips the agent wire format. One test writes a body, frames it with AgentSendPacket (plain
 * and compressed) and reads the header and body back through Packet. The other writes texts and
 * decimals of many sizes and reads them back. Reads must follow the write order exactly, since
 * values are read one after another.
 */
package com.quavilix.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavilix.common.util.CommonByteArrayInput;
import com.quavilix.common.util.CommonByteArrayOutput;
import com.quavilix.seculogic.agent.AgentSendPacket;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;

import org.junit.jupiter.api.Test;

class PacketTest {

	/** A packet written by AgentSendPacket is read back by Packet, compressed or not. */
	@Test
	void headerAndBodyRoundTrip() throws Exception {
		for (boolean compress : new boolean[] { false, true }) {
			CommonByteArrayOutput body = new CommonByteArrayOutput();
			// -5,000,000,000 does not fit in an int, so the body needs a decimal wider than 32
			// bits.
			body.writeText("agent-1").writeDecimal(300).writeDecimal(-5_000_000_000L).writeBoolean(true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new AgentSendPacket(null, body, compress, "Policy", "Policy", 2.0f).send(out);

			Packet packet = new Packet();
			packet.setByteArray(out.toByteArray());
			packet.parseHeader();
			// The key joins the name given to AgentSendPacket and the version 2.0 with a hyphen.
			assertEquals("Policy-2.0", packet.findKey());
			assertEquals(compress, packet.isCompress);

			// readBytes is told whether to decompress, matching what the sender did.
			CommonByteArrayInput in = new CommonByteArrayInput(packet.getCommonByteArrayInput().readBytes(compress));
			assertEquals("agent-1", in.readText());
			assertEquals(300, in.readDecimalInt());
			assertEquals(-5_000_000_000L, in.readDecimal());
			assertTrue(in.readBoolean());
			// Reading past the last value throws EOFException, showing nothing extra was written.
			assertThrows(EOFException.class, in::readText);
		}
	}

	/** Every length form of a text and every width of a decimal reads back as written. */
	@Test
	void lengthFormsAndDecimalWidths() throws Exception {
		// 300 and 70,000 characters lie above 255 and 65,535 respectively, next to the empty text.
		String longText = "x".repeat(300), hugeText = "y".repeat(70_000);
		// The values sit at width edges: 127, -32768, 8,388,607 (2^23 - 1), Integer.MIN_VALUE,
		// 549,755,813,887 (2^39 - 1) and Long.MAX_VALUE.
		long[] values = { 0, -1, 127, -32768, 8_388_607, Integer.MIN_VALUE, 549_755_813_887L, Long.MAX_VALUE };
		CommonByteArrayOutput out = new CommonByteArrayOutput();
		// The float between the texts and the decimals also checks that reads stay aligned across
		// mixed types.
		out.writeText("").writeText(longText).writeText(hugeText).writeFloat(2.5f);
		for (long v : values) {
			out.writeDecimal(v);
		}
		CommonByteArrayInput in = new CommonByteArrayInput(out.toByteArray());
		assertEquals("", in.readText());
		assertEquals(longText, in.readText());
		assertEquals(hugeText, in.readText());
		assertEquals(2.5f, in.readFloat());
		long[] read = new long[values.length];
		for (int i = 0; i < values.length; i++) {
			read[i] = in.readDecimal();
		}
		assertArrayEquals(values, read);
	}
}
