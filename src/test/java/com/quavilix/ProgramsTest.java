/*
 * Runs ten classes that have a main method, each in its own JVM on the test class path, and checks
 * that each one exits with 0 and prints what is expected. Every process starts before any is
 * awaited, so they run side by side. Each writes stdout and stderr into target/<simple name>.out,
 * and output() reads that file back for each check.
 */
package com.quavilix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.common.util.Util;
import com.quavilix.seculogic.metric.DomainStatColumnEnum;
import com.quavilix.seculogic.metric.TxMapStatColumnEnum;
import com.quavilix.storage.define.column.TxMapIntegerColumnEnum;
import com.quavilix.storage.define.column.TxMapLongColumnEnum;
import com.quavilix.storage.define.column.TxMapStringColumnEnum;
import com.quavilix.test.elasticsearch.ElasticsearchTestMain;
import com.quavilix.test.elasticsearch.ElasticsearchTestMain2;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ProgramsTest {

	/** Each program of the first commit runs as `java -cp ... Class` to its end and prints its result. */
	@Test
	void programsRunToTheirEnd() throws Exception {
		// The five column enums get their own array because the later loop checks each of their
		// constants against the printed lines.
		Class<?>[] enums = { DomainStatColumnEnum.class, TxMapStatColumnEnum.class, TxMapIntegerColumnEnum.class, TxMapLongColumnEnum.class, TxMapStringColumnEnum.class };
		Map<Class<?>, Process> runs = new LinkedHashMap<>();
		for (Class<?> c : new Class<?>[] { enums[0], enums[1], enums[2], enums[3], enums[4], StringUtil.class, TimeUtil.class, Util.class,
				ElasticsearchTestMain.class, ElasticsearchTestMain2.class }) {
			File out = new File("target", c.getSimpleName() + ".out");
			// Merging stderr into the same file means a stack trace ends up in the failure message
			// of the exit-code check.
			runs.put(c, new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), c.getName()).redirectErrorStream(true).redirectOutput(out).start());
		}
		for (Map.Entry<Class<?>, Process> run : runs.entrySet()) {
			// Arguments are evaluated left to right, so the file is read only after waitFor
			// returns, and it holds the full output when used as the message.
			assertEquals(0, run.getValue().waitFor(), output(run.getKey()));
		}
		for (Class<?> e : enums) {
			String out = output(e);
			for (Object constant : e.getEnumConstants()) {
				// Matching the name plus a space keeps a constant named A from also counting a
				// line that starts with A_B. The count must be exactly one, so a missing line
				// fails and so does a repeated one.
				assertEquals(1, out.lines().filter(l -> l.startsWith(((Enum<?>) constant).name() + " ")).count(), e + " " + constant);
			}
		}
		assertEquals("sample1,sample2", output(StringUtil.class).strip());
		assertTrue(output(TimeUtil.class).contains(" millis: 1494982854669"));
		assertTrue(output(Util.class).contains("getTextId="));
		assertTrue(output(ElasticsearchTestMain.class).contains("\"user\":\"kimchy42\"") && output(ElasticsearchTestMain.class).contains("searchResponse.status()=OK"));
		assertTrue(output(ElasticsearchTestMain2.class).contains("totalCount=0, loop=0"));
	}

	/**
	 * The path is built the same way as in the start loop, from the simple name alone, so the two
	 * must stay in step.
	 */
	static String output(Class<?> c) throws Exception {
		return Files.readString(new File("target", c.getSimpleName() + ".out").toPath());
	}
}
