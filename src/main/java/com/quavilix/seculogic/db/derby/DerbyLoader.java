/*
 * Runs SQL scripts on a Derby connection through the iBATIS ScriptRunner, reading from a file, an
 * input stream, a classpath resource or a reader. The file overload commits each statement and
 * continues past failures. The other three switch autocommit off, stop at the first failing
 * statement, commit once at the end and switch autocommit back on. Errors are logged or printed
 * and never rethrown.
 */
package com.quavilix.seculogic.db.derby;

import com.ibatis.common.jdbc.ScriptRunner;
import com.ibatis.common.resources.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DerbyLoader {
	static Logger logger = Logger.getLogger(DerbyLoader.class);

	public static void scriptRun(Connection conn, File fileReadPath) {
		// scriptRun는 한번에 하나씩 읽고 ;또는 delimiter 까지 읽으면 한 문장으로 간주하고 실행한다.
		ScriptRunner sr = new ScriptRunner(conn, true, false);

		// Resources holds the charset statically, so this setting also affects later resource
		// reads elsewhere.
		Resources.setCharset(StandardCharsets.UTF_8);
		try (Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileReadPath.getCanonicalPath()), StandardCharsets.UTF_8))) {
			sr.setLogWriter(null);
			sr.runScript(reader);
		} catch (SQLException | IOException e) {
			e.printStackTrace();
		}
	}

	public static void scriptRun(Connection conn, InputStream in, boolean isLogRemove) {
		// 자동커밋을 끄고 스크립트 전체를 실행한 뒤 한번에 commit 한다.
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		// The arguments mean autocommit off and stop on error; a failure skips the commit below
		// and is logged.
		ScriptRunner sr = new ScriptRunner(conn, false, true);
		if (isLogRemove) {
			sr.setLogWriter(null);
		}
		try (Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
			sr.runScript(reader);
			conn.commit();
		} catch (SQLException | IOException e) {
			logger.error(e, e);
		}
		finally {
			try {
				// Under JDBC, switching autocommit back on commits any pending work, including
				// statements that ran before a failure.
				conn.setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public static void scriptRun(Connection conn, String resourcSrc, boolean isLogRemove) {
		// 자동커밋을 끄고 스크립트 전체를 실행한 뒤 한번에 commit 한다.
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		ScriptRunner sr = new ScriptRunner(conn, false, true);
		if (isLogRemove) {
			sr.setLogWriter(null);
		}
		try {
			Resources.setCharset(StandardCharsets.UTF_8);
			// resourcSrc is a classpath resource path, read with the UTF-8 charset set just above.
			try (Reader reader = Resources.getResourceAsReader(resourcSrc)) {
				sr.runScript(reader);
			}
			conn.commit();
		} catch (SQLException | IOException e) {
			logger.error(e, e);
		}
		finally {
			try {
				conn.setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void scriptRun(Connection conn, Reader resourcSrc, boolean isLogRemove) {
		// 자동커밋을 끄고 스크립트 전체를 실행한 뒤 한번에 commit 한다.
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		ScriptRunner sr = new ScriptRunner(conn, false, true);
		if (isLogRemove) {
			sr.setLogWriter(null);
		}
		try {
			// The caller's reader is not closed here; the caller keeps ownership of it.
			sr.runScript(resourcSrc);
			conn.commit();
		} catch (SQLException | IOException e) {
			logger.error(e, e);
		}
		finally {
			try {
				conn.setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}	
}
