/*
 * Writes rows of the I18N message table for one message code, and separately prints INSERT scripts
 * for a fixed catalogue of message codes. For a request, prepare runs the superclass setup and
 * lowercases lang, and execute then picks one of two statements by whether msgTranslated is set.
 * With no msgTranslated it tries to add a row for each language in targetLanguages, skipping any
 * language that already has the code. With msgTranslated it overwrites the text for one language.
 * The static path main, printAll, printTranslations and insertRow only prints SQL text to standard
 * output and never opens a connection.
 */
package com.quavilix.servlet.mapper.configuration;

import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class I18NAddProcessor extends AbstractProcessor {

	/**
	 * Shared by all instances. The update branch writes its inputs here at info level, and the
	 * SQLException catch in execute writes here at error level. Failures inside the insert loop do
	 * not reach this logger.
	 */
	static Logger logger = Logger.getLogger(I18NAddProcessor.class);

	/**
	 * Languages the insert branch tries, in the order ko, en, cn, jp. Arrays.asList gives a
	 * fixed-size list, so add or remove throws UnsupportedOperationException. The codes match the
	 * LANG values the printed scripts use, so a code loaded by a script is seen as present by the
	 * existence check in SQL_STRING.
	 */
	static List<String> targetLanguages = Arrays.asList("ko", "en", "cn", "jp");

	// Inserts a row only when no row exists yet for the given language and message code
	private final String SQL_STRING = "INSERT INTO I18N (\n" + "\tSELECT ?,?,?,? FROM   I18N\n"
			+ "\tWHERE LANG = ? AND MSG_CODE = ?\n" + "\tHAVING count(*) = 0\n" + ")\n";

	/**
	 * Sets MSG_TRANSLATED and forces IS_TRANSLATED to true for one language and code, whatever the
	 * isTranslated field holds. Parameters are 1 the new text, 2 the language and 3 the code. If
	 * no row matches, executeUpdate affects zero rows and execute still answers ok, so this
	 * statement never creates a row.
	 */
	private final String SQL_UPDATE_STRING = "UPDATE I18N\n" + "SET MSG_TRANSLATED = ? , IS_TRANSLATED = true\n"
			+ "WHERE LANG = ? AND MSG_CODE = ? ";

	/**
	 * Read only by the update branch; the insert branch ignores it and writes all four codes.
	 * prepare lowercases it, so "EN" becomes "en". The update branch calls lang.trim(), so lang
	 * must be non-null whenever msgTranslated is non-null.
	 */
	@ElParameter
	public String lang; // optional

	/**
	 * Used in both branches and trimmed before binding, so " chart-X " and "chart-X" address the
	 * same row. A null value makes trim throw a NullPointerException. Because that is not a
	 * SQLException, it passes the catch in execute unlogged.
	 */
	@ElParameter
	public String msgCode;

	/**
	 * Chooses the branch in execute: null means insert for all languages, non-null means update
	 * one language. The insert loop also uses this field as scratch storage for each row's text.
	 */
	@ElParameter
	public String msgTranslated = null; // optional

	/**
	 * Applies only to the en row of the insert branch. Every other language gets null text, and
	 * the update branch ignores it.
	 */
	@ElParameter
	public String defaultValue = null; // optional

	/**
	 * A primitive, so it is false when never set. It is bound as IS_TRANSLATED for every row the
	 * insert branch adds. The update branch always writes true instead.
	 */
	@ElParameter
	public boolean isTranslated; // optional

	/**
	 * Runs before execute. It calls super.prepare first so the base class has done its setup,
	 * including setting showMeta, before lang is changed.
	 */
	@Override
	public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam) throws Exception {
		super.prepare(reqItem, loginuser, ctxParam);
		if (lang != null) {
			// toLowerCase() uses the JVM default locale. The lowered value is what the update
			// statement compares against LANG.
			lang = lang.toLowerCase();
		}
		if (this.showMeta) {
			return;
		}
	}

	/**
	 * Runs one branch on a fresh connection and answers with QuavilixResponseItem.ok for the
	 * request id. A SQLException from prepareStatement or from the update branch is logged and
	 * rethrown with its own type. Errors in the insert loop instead leave wrapped in a
	 * RuntimeException. In every case try-with-resources closes the connection before the
	 * exception leaves the method.
	 */
	@Override
	public QuavilixResponseItem execute() throws Exception {
		QuavilixResponseItem resItem = new QuavilixResponseItem();
		resItem.setReqId(reqItem.getReqId());

		// One connection per call, closed on every exit, normal or exceptional. All executeUpdate
		// calls of a branch share it, and this code sets no commit mode of its own.
		try (Connection conn = DerbyUtil.getConnection();) {
			// Branch rule: msgTranslated null means try to add the code for all four languages,
			// and any other value, even an empty string, means update the single row for lang.
			if (this.msgTranslated == null) {
				// One statement is reused for each language, and each pass rebinds all six
				// parameters before executeUpdate, so no value carries over. Parameters 1 to 4 are
				// the row itself, placed by the table's column order because the INSERT gives no
				// column list. Parameters 5 and 6 repeat the language and code for the existence
				// check.
				PreparedStatement pstmt = conn.prepareStatement(SQL_STRING);

				// forEach cannot pass a checked SQLException out of the lambda, so each failure is
				// caught inside it. Its stack trace is printed and it is rethrown unchecked, which
				// stops the loop. The request then fails instead of answering ok.
				targetLanguages.stream().forEach(ln -> {

					try {
						// The list entries carry no spaces, so trim leaves them as they are. The
						// same trimmed code is bound again at parameter 5 so that the checked key
						// and the inserted key are equal.
						pstmt.setString(1, ln.trim());
						pstmt.setString(2, msgCode.trim());
						// Worked example: msgCode "chart-Foo", defaultValue "Foo" and isTranslated
						// false try (ko, chart-Foo, null, false), (en, chart-Foo, Foo, false),
						// (cn, chart-Foo, null, false) and (jp, chart-Foo, null, false). Any
						// language that already holds chart-Foo gets no new row and keeps its
						// text. ln.equals("en") compares the untrimmed entry, which still matches.
						if (defaultValue != null && ln.equals("en")) {
							msgTranslated = defaultValue;
						} else {
							// Resetting to null on each non-en pass keeps the en text from leaking
							// into cn and jp, which come after en in the list.
							msgTranslated = null;
						}
						pstmt.setString(3, msgTranslated);
						// The same flag goes to all four rows, so a call cannot mark en as
						// translated while leaving the others untranslated.
						pstmt.setBoolean(4, isTranslated);
						pstmt.setString(5, ln.trim());
						pstmt.setString(6, msgCode.trim());
						// Affects one row when the code was absent for this language and zero rows
						// when it existed. The count is ignored, so existing rows are left alone
						// without notice, and calling again with the same code changes nothing.
						pstmt.executeUpdate();
					} catch (SQLException e) {
						e.printStackTrace();
						// Languages handled before the failing one have already run their
						// executeUpdate. This wrapped exception is not a SQLException, so it skips
						// logger.error in the catch below and shows only on standard error through
						// printStackTrace.
						throw new RuntimeException(e);
					}
				});
				// Reached only after all four passes succeed.
				pstmt.close();
			} else {
				PreparedStatement pstmt = null;
				// These info lines record the update inputs. msgTranslated is non-null here, so
				// the first line never prints "null" for it.
				logger.info("msgTranslated  ----------------------------------" + msgTranslated);
				logger.info("lang  " + lang);
				logger.info("msgCode  " + msgCode);
				pstmt = conn.prepareStatement(SQL_UPDATE_STRING);
				// Leading and trailing spaces are dropped, so "  Hello " is stored as "Hello", and
				// a value of only spaces is stored as an empty string rather than NULL.
				pstmt.setString(1, msgTranslated.trim());
				// The value was lowercased in prepare and is trimmed here. So " EN " becomes " en
				// " and then "en", which matches the LANG codes the insert branch and the scripts
				// write.
				pstmt.setString(2, lang.trim());
				pstmt.setString(3, msgCode.trim());
				// The affected-row count is ignored. An unknown language or code updates nothing
				// and still leads to an ok answer.
				pstmt.executeUpdate();
				pstmt.close();
			}
		} catch (SQLException e) {
			// Passing the exception both as the message and as the throwable logs its text
			// together with its stack trace. The rethrow keeps the SQLException type for the
			// caller.
			logger.error(e, e);
			throw e;
		}
		// Answers ok for the request id whether the insert branch added four rows, some rows or
		// none, and whether the update matched a row or not.
		return QuavilixResponseItem.ok(reqItem.getReqId());
	}

	/**
	 * Static lookup from chart- message codes to their English text, filled once in the static
	 * block below. TreeMap keeps keys in String natural order, which compares UTF-16 code units.
	 * So "chart-Call Count" comes before "chart-Call Count(Group)" as its prefix, and
	 * "chart-chartShift" comes after "chart-Visitor" because lowercase letters sort after
	 * uppercase. A repeated put with the same key replaces the earlier value.
	 */
	private static TreeMap<String, String> translations = new TreeMap<>();

	static {
		// chart
		translations.put("chart-Call Count", "Call Count");
		// Keys that differ only in spacing or case, such as "chart-New Ap  Sid" and "chart-New Ap
		// Sid", or "chart-Unique URI" and "chart-Unique Uri", are separate entries. Most values
		// repeat the text after the "chart-" prefix, while a few, such as
		// chart-TransactionAnalyzerChart and chart-chartShift, map to other text.
		translations.put("chart-Call Count(Group)", "Call Count(Group)");
		translations.put("chart-Calls", "Calls");
		translations.put("chart-Collect Count", "Collect Count");
		translations.put("chart-Concurrent", "Concurrent");
		translations.put("chart-Concurrent Ap Session", "Concurrent Ap Session");
		translations.put("chart-Concurrent Client Ip", "Concurrent Client Ip");
		translations.put("chart-Concurrent User Id", "Concurrent User Id");
		translations.put("chart-Concurrent User Session", "Concurrent User Session");
		translations.put("chart-DML Rows", "DML Rows");
		translations.put("chart-Detection & Prevention", "Detection & Prevention");
		translations.put("chart-Detections", "Detections");
		translations.put("chart-Detections & Preventions", "Detections & Preventions");
		translations.put("chart-Detections(Group)", "Detections(Group)");
		translations.put("chart-Fail", "Fail");
		translations.put("chart-Fail(Group)", "Fail(Group)");
		translations.put("chart-New Ap  Sid", "New Ap  Sid");
		translations.put("chart-New Ap Sid", "New Ap Sid");
		translations.put("chart-New Ap Sid(Group)", "New Ap Sid(Group)");
		translations.put("chart-New Sessions", "New Sessions");
		translations.put("chart-New User Sid", "New User Sid");
		translations.put("chart-New User Sid(Group)", "New User Sid(Group)");
		translations.put("chart-Overview", "Overview");
		translations.put("chart-Preventions", "Preventions");
		translations.put("chart-Preventions(Group)", "Preventions(Group)");
		translations.put("chart-Response Time", "Response Time");
		translations.put("chart-Response Time(Group)", "Response Time(Group)");
		translations.put("chart-SQL DML Rows", "SQL DML Rows");
		translations.put("chart-Select Rows", "Select Rows");
		translations.put("chart-Select Rows(Group)", "Select Rows(Group)");
		translations.put("chart-Sql Executions", "Sql Executions");
		translations.put("chart-Sql Executions(Group)", "Sql Executions(Group)");
		translations.put("chart-Success", "Success");
		translations.put("chart-Success(Group)", "Success(Group)");
		translations.put("chart-Throughput(TPS)", "Throughput(TPS)");
		translations.put("chart-Throughput(TPS)(Group)", "Throughput(TPS)(Group)");
		translations.put("chart-Top-N AP Session ID", "Top-N AP Session ID");
		translations.put("chart-Top-N Agent ID", "Top-N Agent ID");
		translations.put("chart-Top-N Brower Name", "Top-N Brower Name");
		translations.put("chart-Top-N Client IP", "Top-N Client IP");
		translations.put("chart-Top-N Country", "Top-N Country");
		translations.put("chart-Top-N Http Method", "Top-N Http Method");
		translations.put("chart-Top-N Os Name", "Top-N Os Name");
		translations.put("chart-Top-N URI", "Top-N URI");
		translations.put("chart-Top-N User Agent", "Top-N User Agent");
		translations.put("chart-Top-N User ID", "Top-N User ID");
		translations.put("chart-Top-N User Session ID", "Top-N User Session ID");
		// Here the value differs from the key's suffix, so the English text cannot be derived from
		// the key and must be looked up.
		translations.put("chart-TransactionAnalyzerChart", "Transaction Analyzer");
		translations.put("chart-Unique Agent", "Unique Agent");
		translations.put("chart-Unique Agent(Group)", "Unique Agent(Group)");
		translations.put("chart-Unique Ap Session", "Unique Ap Session");
		translations.put("chart-Unique Ap Session(Group)", "Unique Ap Session(Group)");
		translations.put("chart-Unique Browser Name", "Unique Browser Name");
		translations.put("chart-Unique Browser Name(Group)", "Unique Browser Name(Group)");
		translations.put("chart-Unique Client Ip", "Unique Client Ip");
		translations.put("chart-Unique Client Ip(Group)", "Unique Client Ip(Group)");
		translations.put("chart-Unique Country", "Unique Country");
		translations.put("chart-Unique Country(Group)", "Unique Country(Group)");
		translations.put("chart-Unique Method", "Unique Method");
		translations.put("chart-Unique Method(Group)", "Unique Method(Group)");
		translations.put("chart-Unique Os Name", "Unique Os Name");
		translations.put("chart-Unique Os Name(Group)", "Unique Os Name(Group)");
		translations.put("chart-Unique Sessions", "Unique Sessions");
		translations.put("chart-Unique URI", "Unique URI");
		translations.put("chart-Unique Uri", "Unique Uri");
		translations.put("chart-Unique Uri(Group)", "Unique Uri(Group)");
		translations.put("chart-Unique User Agent", "Unique User Agent");
		translations.put("chart-Unique User Agent(Group)", "Unique User Agent(Group)");
		translations.put("chart-Unique User Id", "Unique User Id");
		translations.put("chart-Unique User Id(Group)", "Unique User Id(Group)");
		translations.put("chart-Unique User Session", "Unique User Session");
		translations.put("chart-Unique User Session(Group)", "Unique User Session(Group)");
		translations.put("chart-Update  Rows", "Update  Rows");
		translations.put("chart-Update Rows", "Update Rows");
		translations.put("chart-Update Rows(Group)", "Update Rows(Group)");
		translations.put("chart-Visit User Daily", "Visit User Daily");
		translations.put("chart-Visit User Hourly", "Visit User Hourly");
		translations.put("chart-Visitor", "Visitor");
		translations.put("chart-chartShift", "Search");

	}

	/**
	 * Command-line entry that prints the full seed script to standard output. The arguments are
	 * not read. Redirecting the output to a file gives a script of INSERT statements separated by
	 * blank lines.
	 */
	public static void main(String[] args) {
		printAll();
	}

	/**
	 * Prints the same statement shape as insertRow, but writes enValue only when lang is "en". For
	 * any other language the text literal stays empty: insertLangRow("ko", "k", "v") prints VALUES
	 * ('ko','k','',true); so that row stores an empty string, not NULL.
	 */
	private static void insertLangRow(String lang, String key, String enValue) {
		// The statement is built from several print calls with no line breaks, and only the final
		// println ends the line. Each call therefore produces exactly one line of SQL.
		System.out.print("INSERT INTO SECULOGIC.I18N (LANG, MSG_CODE, MSG_TRANSLATED, IS_TRANSLATED) VALUES ('");
		System.out.print(lang);
		System.out.print("','");
		System.out.print(key);
		System.out.print("','");
		if (lang.equals("en")) {
			System.out.print(enValue);
		}
		// Closes the text literal, writes IS_TRANSLATED as the literal true and ends the statement
		// with a semicolon and a newline.
		System.out.println("',true);");
	}

	/**
	 * Prints one INSERT into the schema-qualified I18N table, naming its four columns explicitly.
	 * For example, insertRow("en", "common-add", "Add") ends with VALUES
	 * ('en','common-add','Add',true); and every printed row is marked as translated.
	 */
	private static void insertRow(String lang, String key, String value) {
		System.out.print("INSERT INTO SECULOGIC.I18N (LANG, MSG_CODE, MSG_TRANSLATED, IS_TRANSLATED) VALUES ('");
		System.out.print(lang);
		System.out.print("','");
		System.out.print(key);
		System.out.print("','");
		// The value is printed between single quotes exactly as given, with no escaping. So a
		// printed line is a valid statement only while the value contains no single quote. Markup
		// such as <br>, question marks and non-Latin text pass through unchanged.
		System.out.print(value);
		System.out.println("',true);");
	}

	/**
	 * Emits the whole catalogue in call order, grouped by key prefix: chart-, common-, confirm-,
	 * grid-, menu- and tab-. Each call prints four INSERT lines and a blank line. The output is
	 * not sorted and does not read the translations map, so a chart- entry added there does not
	 * appear here unless a matching call is added.
	 */
	private static void printAll() {
		// chart
		printTranslations("chart-Call Count", "호출건수", "Call Count", "コールカウント", "通话计数");
		// Long argument lists wrap onto a second line. The order is always key, ko, en, jp, cn to
		// match printTranslations, so swapping two arguments stores the text under the wrong LANG.
		printTranslations("chart-Call Count(Group)", "호출건수(그룹)", "Call Count(Group)", "コールカウント（グループ）",
				"通话计数（组）");
		printTranslations("chart-Calls", "호출수", "Calls", "コール", "呼叫");
		printTranslations("chart-Collect Count", "수집건수", "Collect Count", "カウントを集める", "收集计数");
		printTranslations("chart-Concurrent", "동시성", "Concurrent", "同時", "同时");
		printTranslations("chart-Concurrent Ap Session", "동시접속 AP세션", "Concurrent Ap Session", "同時セッション",
				"并发Ap会话");
		printTranslations("chart-Concurrent Client Ip", "동시접속 클라이언트 아이피", "Concurrent Client Ip",
				"同時クライアントIp", "并发客户端IP");
		printTranslations("chart-Concurrent User Id", "동시접속 사용자 아이디", "Concurrent User Id", "同時ユーザーID",
				"并发用户ID");
		printTranslations("chart-Concurrent User Session", "동시접속 유저 세션", "Concurrent User Session", "同時ユーザーセッション",
				"并发用户会话");
		printTranslations("chart-DML Rows", "DML 건수", "DML Rows", "DML行", "DML行");
		printTranslations("chart-Detection & Prevention", "탐지 및 차단", "Detection & Prevention", "検出と予防",
				"检测和预防");
		printTranslations("chart-Detections", "탐지", "Detections", "検出", "检测");
		printTranslations("chart-Detections & Preventions", "탐지 및 차단", "Detections & Preventions", "検出と予防",
				"检测和预防");
		printTranslations("chart-Detections(Group)", "탐지(그룹)", "Detections(Group)", "検出（グループ）", "检测（集团）");
		printTranslations("chart-Fail", "실패", "Fail", "失敗します", "失败");
		printTranslations("chart-Fail(Group)", "실패(그룹)", "Fail(Group)", "失敗（グループ）", "失败（集团）");
		// This key has two spaces and the next has one. Both are printed, so the script creates
		// two distinct MSG_CODE values with the same texts. The Update Rows pair further down
		// works the same way.
		printTranslations("chart-New Ap  Sid", "신규생성 AP 세션ID", "New Ap  Sid", "新しいAp Sid", "新的Ap Sid");
		printTranslations("chart-New Ap Sid", "신규생성 AP 세션ID", "New Ap Sid", "新しいAp Sid", "新的Ap Sid");
		printTranslations("chart-New Ap Sid(Group)", "신규생성 AP 세션ID(그룹)", "New Ap Sid(Group)", "New Ap Sid（グループ）",
				"新Ap Sid（集团）");
		printTranslations("chart-New Sessions", "신규생성 세션", "New Sessions", "新しいセッション", "新会议");
		printTranslations("chart-New User Sid", "신규생성 사용자 세션아이디", "New User Sid", "新規ユーザSID", "新用户Sid");
		printTranslations("chart-New User Sid(Group)", "신규생성 사용자 세션아이디(그룹)", "New User Sid(Group)", "新しいユーザSID（グループ）",
				"新用户Sid（组）");
		printTranslations("chart-Overview", "요약", "Overview", "概要", "概观");
		printTranslations("chart-Preventions", "차단", "Preventions", "予防策", "防治");
		printTranslations("chart-Preventions(Group)", "차단(그룹)", "Preventions(Group)", "予防策（グループ）", "防治（集团）");
		printTranslations("chart-Response Time", "응답시간", "Response Time", "反応時間", "响应时间");
		printTranslations("chart-Response Time(Group)", "응답시간(그룹)", "Response Time(Group)", "応答時間（グループ）",
				"响应时间（组）");
		printTranslations("chart-SQL DML Rows", "SQL DML건수", "SQL DML Rows", "SQL DML行", "SQL DML行");
		printTranslations("chart-Select Rows", "조회 건수", "Select Rows", "行を選択", "选择行");
		printTranslations("chart-Select Rows(Group)", "조회 건수(그룹)", "Select Rows(Group)", "行の選択（グループ）",
				"选择行（组）");
		printTranslations("chart-Sql Executions", "SQL 실행건수", "Sql Executions", "SQL実行", "Sql执行");
		printTranslations("chart-Sql Executions(Group)", "SQL 실행건수(그룹)", "Sql Executions(Group)", "SQL実行（グループ）",
				"Sql执行（组）");
		printTranslations("chart-Success", "성공", "Success", "成功", "成功");
		printTranslations("chart-Success(Group)", "성공(그룹)", "Success(Group)", "成功（グループ）", "成功（集团）");
		printTranslations("chart-Throughput(TPS)", "처리량(초당처리건수)", "Throughput(TPS)", "スループット（TPS）",
				"吞吐量（TPS）");
		printTranslations("chart-Throughput(TPS)(Group)", "처리량(초당처리건수)(그룹)", "Throughput(TPS)(Group)",
				"スループット（TPS）（グループ）", "吞吐量（TPS）（集团）");
		printTranslations("chart-Top-N AP Session ID", "Top-N AP 세션 아이디", "Top-N AP Session ID", "トップN APセッションID",
				"前N个AP会话ID");
		printTranslations("chart-Top-N Agent ID", "Top-N 에이전트 아이디", "Top-N Agent ID", "トップNエージェントID",
				"前N个代理ID");
		printTranslations("chart-Top-N Brower Name", "Top-N 브라우저명", "Top-N Brower Name", "トップNブラウザー名",
				"Top-N Brower名称");
		printTranslations("chart-Top-N Client IP", "Top-N 사용자 IP", "Top-N Client IP", "トップNクライアントIP",
				"前N客户端IP");
		printTranslations("chart-Top-N Country", "Top-N 국가", "Top-N Country", "トップNカントリー", "前N国");
		printTranslations("chart-Top-N Http Method", "Top-N Http 메소드", "Top-N Http Method", "トップNのHttpメソッド",
				"Top-N Http方法");
		printTranslations("chart-Top-N Os Name", "Top-N OS 명", "Top-N OS Name", "トップNのOS名", "前N个操作系统名称");
		printTranslations("chart-Top-N URI", "Top-N URI", "Top-N URI", "トップNのURI", "前N个URI");
		printTranslations("chart-Top-N User Agent", "Top-N User Agent", "Top-N User Agent", "トップNユーザーエージェント",
				"前N个用户代理");
		printTranslations("chart-Top-N User ID", "Top-N 사용자 아이디", "Top-N User ID", "上位NユーザーID", "前N个用户ID");
		printTranslations("chart-Top-N User Session ID", "Top-N 사용자 세션 아이디", "Top-N User Session ID",
				"上位NユーザーセッションID", "前N个用户会话ID");
		printTranslations("chart-TransactionAnalyzerChart", "트랜잭션 분석기", "Transaction Analyzer", "トランザクションアナライザ",
				"事务分析器");
		printTranslations("chart-Unique Agent", "Unique 에이전트", "Unique Agent", "一意のエージェント", "独特代理商");
		printTranslations("chart-Unique Agent(Group)", "Unique 에이전트(그룹)", "Unique Agent(Group)",
				"一意のエージェント（グループ）", "独特代理人（集团）");
		printTranslations("chart-Unique Ap Session", "Unique AP세션", "Unique Ap Session", "ユニークなApセッション",
				"独特的Ap会话");
		printTranslations("chart-Unique Ap Session(Group)", "Unique AP세션(그룹)", "Unique Ap Session(Group)",
				"一意のApセッション（グループ）", "独特的Ap会话（组）");
		printTranslations("chart-Unique Browser Name", "Unique 브라우저명", "Unique Browser Name", "一意のブラウザ名",
				"唯一浏览器名称");
		printTranslations("chart-Unique Browser Name(Group)", "Unique 브라우저명(그룹)", "Unique Browser Name(Group)",
				"一意のブラウザ名（グループ）", "唯一浏览器名称（组）");
		printTranslations("chart-Unique Client Ip", "Unique 사용자 아이피", "Unique Client Ip", "一意のクライアントIP",
				"独特的客户端IP");
		printTranslations("chart-Unique Client Ip(Group)", "Unique 사용자 아이피(그룹)", "Unique Client Ip(Group)",
				"一意のクライアントIP（グループ）", "独特客户端IP（组）");
		printTranslations("chart-Unique Country", "Unique 국가", "Unique Country", "ユニークな国", "独特的国家");
		printTranslations("chart-Unique Country(Group)", "Unique 국가(그룹)", "Unique Country(Group)", "ユニークな国（グループ）",
				"独特国家（集团）");
		printTranslations("chart-Unique Method", "Unique 메소드", "Unique Method", "ユニークなメソッド", "独特的方法");
		printTranslations("chart-Unique Method(Group)", "Unique 메소드(그룹)", "Unique Method(Group)",
				"ユニークな方法（グループ）", "独特方法（组）");
		printTranslations("chart-Unique Os Name", "Unique OS명", "Unique OS Name", "一意のOS名", "唯一的OS名称");
		printTranslations("chart-Unique Os Name(Group)", "Unique OS명(그룹)", "Unique OS Name(Group)", "一意のOS名（グループ）",
				"唯一的操作系统名称（组）");
		printTranslations("chart-Unique Sessions", "Unique 세션", "Unique Sessions", "ユニークセッション", "独特的会话");
		printTranslations("chart-Unique URI", "Unique URI", "Unique URI", "ユニークなURI", "唯一的URI");
		printTranslations("chart-Unique Uri", "Unique Uri", "Unique Uri", "ユニークウリ", "独特的Uri");
		printTranslations("chart-Unique Uri(Group)", "Unique Uri(Group)", "Unique Uri(Group)", "ユニークなウリ（グループ）",
				"独特的Uri（集团）");
		printTranslations("chart-Unique User Agent", "Unique User Agent", "Unique User Agent", "ユニークユーザーエージェント",
				"唯一用户代理");
		printTranslations("chart-Unique User Agent(Group)", "Unique User Agent(그룹)", "Unique User Agent(Group)",
				"一意のユーザーエージェント（グループ）", "唯一用户代理（组）");
		printTranslations("chart-Unique User Id", "Unique 사용자 아이디", "Unique User ID", "一意のユーザーID", "唯一的用户ID");
		printTranslations("chart-Unique User Id(Group)", "Unique 사용자 아이디(그룹)", "Unique User ID(Group)",
				"一意のユーザーID（グループ）", "唯一身份用户ID（组）");
		printTranslations("chart-Unique User Session", "Unique 사용자 세션", "Unique User Session", "一意のユーザーセッション",
				"唯一用户会话");
		printTranslations("chart-Unique User Session(Group)", "Unique 사용자 세션(그룹)", "Unique User Session(Group)",
				"ユニークユーザーセッション（グループ）", "唯一用户会话（组）");
		printTranslations("chart-Update  Rows", "갱신 건수", "Update  Rows", "行を更新する", "更新行");
		printTranslations("chart-Update Rows", "갱신 건수", "Update Rows", "行を更新する", "更新行");
		printTranslations("chart-Update Rows(Group)", "갱신 건수(그룹)", "Update Rows(Group)", "行の更新（グループ）",
				"更新行（组）");
		printTranslations("chart-Visit User Daily", "방문자(일일)", "Visit User Daily", "毎日ユーザーにアクセス",
				"访问用户日报");
		printTranslations("chart-Visit User Hourly", "방문자(시간)", "Visit User Hourly", "ユーザーを時間単位で訪問",
				"访问用户每小时");
		printTranslations("chart-Visitor", "방문자", "Visitor", "ビジター", "游客");
		printTranslations("chart-chartShift", "조회", "Search", "サーチ", "搜索");

		// common
		printTranslations("common-H00", "00시", "H00", "0時", "0時");
		// Each of the codes from common-H00 to common-H23 has its own call rather than a loop, so
		// every code and its four texts can be edited on their own.
		printTranslations("common-H01", "01시", "H01", "1時", "1時");
		printTranslations("common-H02", "02시", "H02", "2時", "2時");
		printTranslations("common-H03", "03시", "H03", "3時", "3時");
		printTranslations("common-H04", "04시", "H04", "4時", "4時");
		printTranslations("common-H05", "05시", "H05", "5時", "5時");
		printTranslations("common-H06", "06시", "H06", "6時", "6時");
		printTranslations("common-H07", "07시", "H07", "7時", "7時");
		printTranslations("common-H08", "08시", "H08", "8時", "8時");
		printTranslations("common-H09", "09시", "H09", "9時", "9時");
		printTranslations("common-H10", "10시", "H10", "10時", "10時");
		printTranslations("common-H11", "11시", "H11", "11時", "11時");
		printTranslations("common-H12", "12시", "H12", "12時", "12時");
		printTranslations("common-H13", "13시", "H13", "13時", "13時");
		printTranslations("common-H14", "14시", "H14", "14時", "14時");
		printTranslations("common-H15", "15시", "H15", "15時", "15時");
		printTranslations("common-H16", "16시", "H16", "16時", "16時");
		printTranslations("common-H17", "17시", "H17", "17時", "17時");
		printTranslations("common-H18", "18시", "H18", "18時", "18時");
		printTranslations("common-H19", "19시", "H19", "19時", "19時");
		printTranslations("common-H20", "20시", "H20", "20時", "20時");
		printTranslations("common-H21", "21시", "H21", "21時", "21時");
		printTranslations("common-H22", "22시", "H22", "22時", "22時");
		printTranslations("common-H23", "23시", "H23", "23時", "23時");
		printTranslations("common-TOT", "합계", "TOT", "合流", "合流");
		printTranslations("common-active", "활성화", "Active", "アクティブ", "活性");
		printTranslations("common-add", "추가", "Add", "追加", "加");
		printTranslations("common-add_filter", "필터 추가", "Add Filter", "フィルターを追加", "添加过滤器");
		printTranslations("common-add_first", "첫번째 추가", "Add First", "最初に追加する", "先添加");
		printTranslations("common-add_last", "마지막 추가", "Add Last", "最後に追加", "添加最后");
		printTranslations("common-add_policy_apply", "정책 적용 추가", "Add Policy Apply", "ポリシーの追加", "添加策略应用");
		printTranslations("common-add_policy_rule", "정책룰 추가", "Add Policy Rule", "ポリシールールを追加する", "添加策略规则");
		printTranslations("common-add_policy_set", "정책셋 추가", "Add Policy Set", "ポリシーセットを追加する", "添加策略集");
		printTranslations("common-add_policy_set_item", "정책셋 항목 추가", "Add Policy Set Item", "ポリシーセット項目を追加する",
				"添加策略集项");
		printTranslations("common-add_service", "서비스 추가", "Add Service", "サービスを追加", "添加服务");
		printTranslations("common-add_site", "사이트 추가", "Add Site", "サイトを追加", "添加网站");
		printTranslations("common-agent_id", "에이전트 아이디", "Agent Id", "エージェントID", "代理商ID");
		printTranslations("common-agent_ip", "에이전트 아이피", "Agent Ip", "エージェントIp", "特工Ip");
		// Keys ending in _br carry <br> inside their texts. The markup is stored as part of the
		// literal and is not interpreted here.
		printTranslations("common-agent_port_info_br", "에이전트<br>포트<br>정보", "Agent<br>Info<br>Port",
				"エージェント<br>情報ポート", "代理结果信息点击端口");
		printTranslations("common-agent_tx_port_br", "에이전트<br>Tx<br>포트", "Agent<br>Tx<br>Prot",
				"エージェントとTx <br> Prot", "代理结果的Tx点击普罗特");
		printTranslations("common-agent_version", "에이전트 버전", "Agent Version", "エージェントのバージョン", "代理版本");
		printTranslations("common-agents", "에이전트", "Agents", "エージェント", "代理");
		printTranslations("common-alert_message", "메시지 창", "Alert Message", "警告メッセージ", "提醒信息");
		printTranslations("common-all", "전체", "All", "すべて", "所有");
		printTranslations("common-all_type", "모든 유형", "All Type", "すべてのタイプ", "所有类型");
		printTranslations("common-and_match_br", "And<br>매치", "And<br>Match", "と<br>マッチ", "而结果匹配");
		printTranslations("common-application_session_id_br", "Application<br>세션<br>Id", "Application<br>Session<br>ID",
				"アプリケーション<br>セッションID", "应用 - 会议结果ID");
		printTranslations("common-apply", "적용", "Apply", "適用", "应用");
		printTranslations("common-attribute", "속성", "Attribute", "属性", "属性");
		printTranslations("common-black_color", "블랙 테마 컬러", "Black Color", "黒色", "黑色");
		printTranslations("common-black_color#", "블랙 테마 컬러#", "Black Color#", "黒色＃", "黑色＃");
		printTranslations("common-black_color_alpha", "블랙 테마 알파값", "Black Color Alpha", "ブラックカラーアルファ",
				"黑色阿尔法");
		printTranslations("common-browser", "브라우저", "Browser", "ブラウザ", "浏览器");
		printTranslations("common-button_text", "버튼 텍스트", "Button Text", "ボタンテキスト", "按钮文字");
		printTranslations("common-call_count", "호출 건수", "Call Count", "コールカウント", "通话计数");
		printTranslations("common-cancel", "취소", "Cancel", "キャンセル", "取消");
		printTranslations("common-change_skin", "스킨을 변경 하시겠습니까?", "Would you like to change the skin?",
				"あなたは肌を変えたいですか？", "你想改变皮肤吗？");
		printTranslations("common-chart", "차트", "Chart", "チャート", "图表");
		printTranslations("common-chart_title", "차트 타이틀", "Chart Title", "チャートのタイトル", "图表标题");
		printTranslations("common-chinese", "중국어", "Chinese", "中国語", "中文");
		printTranslations("common-client_ip", "클라이언트 아이피", "Client IP", "クライアントIP", "客户端IP");
		printTranslations("common-code", "코드", "Code", "コード", "码");
		printTranslations("common-collect_time", "수집 시간", "Collect Time", "時間を集める", "收集时间");
		printTranslations("common-color", "컬러", "Color", "色", "颜色");
		printTranslations("common-color#", "컬러#", "Color#", "色＃", "颜色＃");
		printTranslations("common-column", "컬럼", "Column", "カラム", "柱");
		printTranslations("common-concurrent_ap_session", "동시접속 AP세션", "Concurrent Ap Session", "同時セッション",
				"并发Ap会话");
		printTranslations("common-concurrent_client_ip", "동시접속 클라이언트 아이피", "Concurrent Client Ip", "同時クライアントIp",
				"并发客户端IP");
		printTranslations("common-concurrent_user_id", "동시접속 사용자 아이디", "Concurrent User Id", "同時ユーザーID",
				"并发用户ID");
		printTranslations("common-concurrent_user_session_id", "동시접속 유저 세션 아이디", "Concurrent User Session",
				"同時ユーザーセッション", "并发用户会话");
		printTranslations("common-count", "건수", "Count", "カウント", "计数");
		printTranslations("common-count_length", "건수/길이", "Count/Length", "カウント/長さ", "计数/长度");
		printTranslations("common-create_report", "레포트 생성", "New Report", "新しいレポート", "新报告");
		printTranslations("common-created", "생성", "Created", "作成した", "创建");
		printTranslations("common-critical", "위험", "Critical", "クリティカル", "危急");
		printTranslations("common-data_access", "데이터 액세스", "Data access", "データアクセス", "数据访问");
		printTranslations("common-date", "날짜", "Date", "日付", "日期");
		printTranslations("common-db_access", "데이터 액세스", "DB Access", "DBアクセス", "数据库访问");
		printTranslations("common-db_reconstruction", "DB 재구성", "DB Reconstruction", "DB再構築", "数据库重建");
		printTranslations("common-default", "기본값", "Default", "デフォルト", "默认");
		printTranslations("common-default_value", "디폴트 값", "Default Value", "デフォルト値", "默认值");
		printTranslations("common-delete", "삭제", "Delete", "削除", "删除");
		printTranslations("common-delete_policy_set_item", "정책셋 항목 삭제", "Delete Policy Set Item",
				"ポリシーセット項目の削除", "删除策略集项");
		printTranslations("common-description", "설명", "Description", "説明", "描述");
		printTranslations("common-detection", "탐지", "Detection", "検出", "发现");
		printTranslations("common-detection_message", "탐지 메시지", "Detection Message", "検出メッセージ", "检测信息");
		printTranslations("common-detection_position", "탐지 위치", "Detection Position", "検出位置", "检测位置");
		printTranslations("common-detection_prevention", "탐지 및 방어", "Detection & Previntation",
				"検出とプレヴィンテーション", "检测和预测");
		printTranslations("common-detection_priority", "탐지 우선 순위", "Detection<br>Priority", "検出と優先度",
				"检测结果优先");
		printTranslations("common-detections", "탐지", "Detections", "検出", "检测");
		printTranslations("common-doc_id", "Doc ID", "Doc ID", "ドキュメントID", "文档ID");
		printTranslations("common-domain", "도메인", "Domain", "ドメイン", "域");
		printTranslations("common-domain_list", "도메인 목록", "Domain List", "ドメインリスト", "域名列表");
		printTranslations("common-domain_name", "도메인 명", "Domain Name", "ドメイン名", "域名");
		printTranslations("common-domain_transaction_analysis", "도메인 트랜잭션 분석", "Domain Transaction Analysis",
				"ドメイントランザクション分析", "域事务分析");
		printTranslations("common-domains", "도메인들", "Domains", "ドメイン", "域");
		printTranslations("common-down", "아래", "Down", "ダウン", "下");
		printTranslations("common-duplication", "복제", "Duplication", "複製", "复制");
		printTranslations("common-duplication_policy_set", "정책셋 복제", "Duplication Policy Set", "複製ポリシーセット",
				"复制策略集");
		printTranslations("common-duration", "지속", "Duration", "期間", "持续时间");
		printTranslations("common-edit", "편집", "Edit", "編集", "编辑");
		printTranslations("common-elapsed_time_ms", "경과 시간(밀ms)", "Elapsed Time(ms)", "経過時間（ミリ秒）",
				"经过的时间（毫秒）");
		printTranslations("common-end_time", "종료 시간", "End Time", "終了時間", "时间结束");
		printTranslations("common-english", "영어", "English", "英語", "英语");
		printTranslations("common-event", "이벤트", "Event", "イベント", "事件");
		printTranslations("common-event_detail", "이벤트 상세", "Event Detail", "イベントの詳細", "活动详情");
		printTranslations("common-event_level", "이벤트 레벨", "Event Level", "イベントレベル", "活动水平");
		printTranslations("common-event_occur", "이벤트 발생", "Event Occur", "イベントが発生する", "事件发生");
		printTranslations("common-excel", "엑셀", "Excel", "Excel", "高强");
		printTranslations("common-export", "내려받기", "Export", "輸出する", "出口");
		printTranslations("common-fail", "실패", "Fail", "失敗します", "失败");
		printTranslations("common-filter", "필터", "filter", "フィルタ", "过滤");
		printTranslations("common-grid", "그리드", "GRID", "グリッド", "格");
		printTranslations("common-grid_clumn_header", "그리드 컬럼 헤더", "Grid Column Header", "グリッド列ヘッダー",
				"网格列标题");
		printTranslations("common-group", "그룹", "Group", "グループ", "组");
		printTranslations("common-header", "헤더", "Header", "ヘッダ", "头");
		printTranslations("common-hostname", "호스트 명", "Host Name", "ホスト名", "主机名");
		printTranslations("common-http_header", "HTTP 헤더", "Http Header", "Httpヘッダー", "Http 头");
		printTranslations("common-http_method", "Http 메소드", "Http Method", "Httpメソッド", "Http方法");
		printTranslations("common-identification", "식별", "Identification", "識別", "鉴定");
		printTranslations("common-identification_type", "식별유형", "Identification Type", "識別タイプ", "识别类型");
		printTranslations("common-identification_type_br", "식별<br>유형", "Identification<br>Type", "識別タイプ",
				"鉴定结果类型");
		printTranslations("common-import", "임포트", "Import", "インポート", "进口");
		printTranslations("common-index_name", "인덱스명", "Index Name", "インデックス名", "索引名称");
		printTranslations("common-is_array", "복수개 설정", "Is Array", "配列", "是阵列");
		printTranslations("common-is_default", "디폴트 여부", "Is Default", "デフォルトです", "是默认的");
		printTranslations("common-is_deprecated", "미사용", "Is Deprecated", "推奨されない", "已弃用");
		printTranslations("common-is_identification_type_ap_sid_br", "AP 세션 아이디<br>기반 식별",
				"Ap SID Identification<br>Type", "Ap SID識別タイプ", "Ap SID识别<br>类型");
		printTranslations("common-is_identification_type_client_ip_br", "클라이언트 IP 기반<br>식별 타입",
				"Client IP Identification<br>Type", "クライアントIP識別<br>タイプ", "客户端IP标识<br>类型");
		printTranslations("common-is_identification_type_user_id_br", "사용자 아이디 기반<br>식별 타입",
				"User ID Identification<br>Type", "ユーザーIDの識別とタイプ", "用户ID识别<br>类型");
		printTranslations("common-is_identification_type_user_sid_br", "사용자 세션 아이디<br>기반 식별",
				"User SID Identification<br>Type", "ユーザーSID識別<br>タイプ", "用户SID标识<br>类型");
		printTranslations("common-is_immediate", "즉시 반영", "Is Immediate", "即時ですか？", "立竿见影");
		printTranslations("common-is_modified", "수정됨", "Is Modified", "変更された", "被修改了");
		printTranslations("common-jre_home_br", "JRE<br>홈", "JRE<br>home", "JREと自宅", "JRE结果回家");
		printTranslations("common-jre_version_br", "JRE<br>버전", "JRE<br>Version", "JREバージョン", "JRE版本搜索");
		// The English text "Key" is not derived from the code common-id. Texts are free-form and
		// never computed from their keys.
		printTranslations("common-id", "키", "Key", "キー", "键");
		printTranslations("common-korea", "한국어", "Korean", "韓国語", "朝鲜的");
		printTranslations("common-lang_pack", "언어팩", "LANGUAGE PACK", "言語パック", "语言包");
		printTranslations("common-last_hit_time", "마지막 히트 타임", "Last Hit Time", "最終ヒットタイム", "最后命中时间");
		printTranslations("common-match_type", "매치 타입", "Match Type", "マッチタイプ", "比赛类型");
		printTranslations("common-match_type_br", "매치<br>타입", "Match<br>Type", "マッチタイプ", "匹配结果类型");
		printTranslations("common-menu", "메뉴", "MENU", "メニュー", "菜单");
		printTranslations("common-menu_text", "메뉴 텍스트", "Menu Text", "メニューテキスト", "菜单文字");
		printTranslations("common-method", "메소드", "Method", "方法", "方法");
		printTranslations("common-modify", "수정", "Modify", "変更", "修改");
		printTranslations("common-modify_policy_apply", "정책 적용 수정", "Modify Policy Apply", "ポリシーの適用を変更する",
				"修改策略应用");
		printTranslations("common-modify_policy_rule", "정책룰 수정", "Modify Policy Rule", "ポリシールールの変更",
				"修改策略规则");
		printTranslations("common-modify_policy_set_item", "정책셋 항목 수정", "Modify Policy Set Item",
				"ポリシーセット項目の変更", "修改策略集项");
		printTranslations("common-my_page_1", "개인 페이지1", "My Page1", "私のページ1", "个人页面1");
		printTranslations("common-my_page_2", "개인 페이지2", "My Page2", "私のページ2", "个人页面2");
		printTranslations("common-my_page_3", "개인 페이지3", "My Page3", "私のページ3", "个人页面3");
		printTranslations("common-name", "이름", "Name", "名", "名称");
		printTranslations("common-new_ap_sid", "신규생성 AP 세션ID", "New Ap SID", "新しいAp SID", "新的Ap SID");
		printTranslations("common-new_ap_sid_br", "신규생성<br>AP<br>세션", "New<br>AP<br>Session", "AP通信|セッション",
				"新结果AP点击会话");
		printTranslations("common-new_user_sid", "신규 생성 User 세션ID", "New User SID", "新しいユーザーSID",
				"新用户SID");
		printTranslations("common-new_user_sid_br", "신규생성<br>사용자<br>세션", "New<br>User<br>Session",
				"新しい<br>ユーザーセッション", "新搜索用户点击会话");
		printTranslations("common-no", "번호", "No", "いいえ", "没有");
		printTranslations("common-notification", "알림", "Notification", "お知らせ", "通知");
		printTranslations("common-occured_time", "발생 시간", "Occured Time", "発生した時間", "确定的时间");
		printTranslations("common-os_arch_br", "운영체제<br>아키텍처", "OS<br>Arch", "OS <br>アーチ", "OS结果拱门");
		printTranslations("common-os_cpu_count_br", "OS<br>CPU<br>갯수", "OS<br>CPU<br>Count",
				"OS <br> CPUの数", "OS结果CPU结果计数");
		printTranslations("common-os_name_br", "OS<br>명", "OS<br>Name", "OS名", "OS点击名称");
		printTranslations("common-os_user_dir_br", "OS<br>계정<br>디렉터리", "OS<br>User<br>Dir",
				"OS <br>ユーザー<br> Dir", "OS <br>用户点击迪尔");
		printTranslations("common-os_user_name_br", "OS<br>계정명", "OS<br>User<br>Name", "OS <br>ユーザー名",
				"OS <br>用户点击名称");
		printTranslations("common-os_version_br", "OS<br>버전", "OS<br>Version", "OSバージョン", "OS结果版本");
		printTranslations("common-overview", "개요", "Overview", "概要", "概观");
		printTranslations("common-param", "파라미터", "Param", "Param", "帕拉姆");
		printTranslations("common-pattern_1", "패턴1", "Pattern1", "パターン1", "样式1");
		printTranslations("common-pattern_1_regexp", "패턴1 정규식", "Pattern1 Regexp", "パターン1正規表現", "Pattern1 Regexp");
		printTranslations("common-pattern_2", "패턴2", "Pattern2", "パターン2", "模式2");
		printTranslations("common-pattern_2_regexp", "패턴2 정규식", "Pattern2 Regexp", "パターン2正規表現", "Pattern2 Regexp");
		printTranslations("common-policy_apply", "정책 적용", "Policy Apply", "ポリシー適用", "政策申请");
		printTranslations("common-policy_base", "정책 베이스", "Policy Base", "ポリシーベース", "政策基础");
		printTranslations("common-policy_group", "정책 그룹", "Policy Group", "ポリシーグループ", "政策小组");
		printTranslations("common-policy_rule", "정책룰", "Policy Rule", "ポリシールール", "政策规则");
		printTranslations("common-policy_set", "정책셋", "Policy Set", "ポリシーセット", "政策集");
		printTranslations("common-policy_set_multiple_rows", "정책셋 다중행 허용", "Policy Set Multiple Rows",
				"複数の行を設定するポリシー", "策略设置多行");
		printTranslations("common-policy_set_name", "정책셋명", "Policy Set Name", "ポリシーセット名", "策略集名称");
		printTranslations("common-policy_type", "정책 타입", "Policy Type", "ポリシータイプ", "政策类型");
		printTranslations("common-prevention", "차단", "Prevention", "防止", "预防");
		printTranslations("common-prevention_time", "차단시간", "Prevention Time", "予防時間", "预防时间");
		printTranslations("common-prevention_time_br", "차단시간(분)", "Prevention<br>Time(min)", "予防法<br>時間（分）",
				"预防点击时间（分");
		printTranslations("common-preventions", "차단", "Preventions", "予防策", "防治");
		printTranslations("common-rank", "순위", "Rank", "ランク", "秩");
		printTranslations("common-refresh", "갱신", "Refresh", "リフレッシュ", "刷新");
		printTranslations("common-regexp", "정규식", "Regexp", "正規表現", "正则表达式");
		printTranslations("common-reject_message", "서비스 거부 메시지", "Service Reject Message",
				"サービス拒否メッセージ", "服务拒绝消息");
		printTranslations("common-reject_message_br", "서비스 거부<br>메시지", "Service<br>Reject<br>Message",
				"サービス<br>拒否メッセージ", "服务结果拒绝点击留言");
		printTranslations("common-reject_redirect_url", "서비스 거부 리다이렉트 URL", "Service Reject Redirect Url",
				"サービス拒否URLのリダイレクト", "服务拒绝重定向网址");
		printTranslations("common-reject_redirect_url_br", "서비스 거부<br>리다이렉트 URL",
				"Service<br>Reject<br>Redirect Url", "サービス拒否<br>リダイレクトURL", "服务<br>拒绝<br>重定向网址");
		printTranslations("common-reject_type", "서비스 거부유형", "Reject Type", "拒否タイプ", "拒绝类型");
		printTranslations("common-reject_type_br", "서비스<br>거부유형", "Reject<br>Type", "拒否タイプ", "拒绝结果类型");
		printTranslations("common-remove_all", "모두 삭제", "Remove All", "すべて削除する", "移除所有");
		printTranslations("common-response_time", "응답 시간", "Response Time", "反応時間", "响应时间");
		printTranslations("common-rule_name", "룰명", "Rule Name", "ルール名", "规则名称");
		printTranslations("common-save", "저장", "Save", "セーブ", "保存");
		printTranslations("common-save_all", "모두 저장", "Save All", "すべてを救う", "保存全部");
		printTranslations("common-search", "검색", "Search", "サーチ", "搜索");
		printTranslations("common-seculogic_title", "씨큐로직", "SECULOGIC", "SECULOGIC", "SECULOGIC");
		printTranslations("common-select_rows", "조회 건수", "Select Rows", "行を選択", "选择行");
		printTranslations("common-service", "서비스", "Service", "サービス", "服务");
		printTranslations("common-service_list", "서비스 목록", "Service List", "サービスリスト", "服务清单");
		printTranslations("common-service_name", "서비스명", "Service Name", "サービス名", "服务名称");
		printTranslations("common-service_transaction_analysis", "서비스 트랜잭션 분석",
				"Service Transaction Analysis", "サービストランザクション分析", "服务交易分析");
		printTranslations("common-setting_saved", "설정이 저장되었습니다", "Settings Saved", "保存された設定", "设置已保存");
		printTranslations("common-site", "사이트", "Site", "サイト", "现场");
		printTranslations("common-site_exist", "사이트 존재", "Site Exist", "サイトが存在する", "网站存在");
		printTranslations("common-site_list", "사이트 목록", "Site List", "サイトリスト", "网站列表");
		printTranslations("common-site_name", "사이트 명", "Site Name", "サイト名", "网站名称");
		printTranslations("common-source_name", "소스", "Source Name", "ソース名", "来源名称");
		printTranslations("common-sql_executions", "SQL 실행 건수", "Sql Executions", "SQL実行", "SQL执行");
		printTranslations("common-stat_time_min", "통계 시간(분)", "Statistics Time(min)", "統計時間（分）",
				"统计时间（分钟）");
		printTranslations("common-status", "상태", "Status", "状態", "状态");
		printTranslations("common-status_trigger_time", "상태 변경 시간", "Status Trigger Time",
				"ステータストリガ時間", "状态触发时间");
		printTranslations("common-success", "성공", "Success", "成功", "成功");
		printTranslations("common-system_summary", "시스템 요약", "System Summary", "システム概要", "系统摘要");
		printTranslations("common-tab", "탭", "TAB", "タブ", "标签");
		printTranslations("common-tab_text", "탭 텍스트", "Tab Text", "タブテキスト", "标签文字");
		printTranslations("common-target_name", "대상", "Target Name", "ターゲット名", "目标名称");
		printTranslations("common-throughput", "처리량(sec)", "throughput(sec)", "スループット（秒）", "吞吐量（秒）");
		printTranslations("common-time_based", "시간 기반", "Time Based", "時間ベース", "基于时间");
		printTranslations("common-topn_agent_id", "Top-N 에이전트 아이디", "Top-N Agent ID", "トップNエージェントID",
				"前N个代理ID");
		printTranslations("common-topn_ap_session_id", "Top-N AP 세션 아이디", "Top-N AP Session ID", "トップN APセッションID",
				"前N个AP会话ID");
		printTranslations("common-topn_brower_name", "Top-N 브라우저 이름", "Top-N Brower Name", "トップNブラウザー名",
				"Top-N Brower名称");
		printTranslations("common-topn_cient_ip", "Top-N 클라이언트 아이피", "Top-N Client IP", "トップNクライアントIP",
				"前N客户端IP");
		printTranslations("common-topn_http_method", "Top-N Http Method", "Top-N Http Method",
				"トップNのHttpメソッド", "Top-N Http方法");
		printTranslations("common-topn_uri", "Top-N URI", "TopN URI", "TopN URI", "TopN URI");
		printTranslations("common-topn_user_agent", "Top-N User Agent", "Top-N User Agent", "トップNユーザーエージェント",
				"前N个用户代理");
		printTranslations("common-topn_user_id", "Top-N 사용자 아이디", "Top-N User ID", "上位NユーザーID", "前N个用户ID");
		printTranslations("common-topn_user_session_id", "Top-N 사용자 세션 아이디", "TopN User Session ID",
				"TopNユーザーセッションID", "TopN用户会话ID");
		printTranslations("common-tx", "트랜잭션", "TX", "TX", "TX");
		printTranslations("common-type", "유형", "Type", "タイプ", "类型");
		printTranslations("common-unique_agent", "Unique Agent수", "Unique Agent", "一意のエージェント", "独特代理商");
		printTranslations("common-unique_browser_name", "Unique 브라우저수", "Unique Browser Name", "一意のブラウザ名",
				"唯一浏览器名称");
		printTranslations("common-unique_id", "Unique 아이디", "Unique ID", "一意のID", "唯一身份");
		printTranslations("common-unique_method", "Unique 메소드", "Unique Method", "ユニークなメソッド", "独特的方法");
		printTranslations("common-unique_session", "Unique 세션 수", "Unique Session", "一意のセッション", "独特会话");
		printTranslations("common-unique_uri", "Unique URI수", "Unique Uri", "ユニークウリ", "独特的Uri");
		printTranslations("common-unique_user_agent", "Unique User Agent", "Unique User Agent", "ユニークユーザーエージェント",
				"唯一用户代理");
		printTranslations("common-unique_user_id", "Unique 사용자 아이디수", "Unique User Id", "一意のユーザーID",
				"唯一身份用户ID");
		printTranslations("common-up", "위", "Up", "アップ", "向上");
		printTranslations("common-update_rows", "Update 건수", "Update Rows", "行を更新する", "更新行");
		printTranslations("common-url", "URL", "URL", "URL", "网址");
		printTranslations("common-user_id", "사용자 아이디", "User ID", "ユーザーID", "用户名");
		printTranslations("common-user_session_id_br", "사용자<br>세션<br>아이디", "User<br>Session<br>ID",
				"ユーザー<br>セッションID", "用户点击会话点击ID");
		printTranslations("common-value", "값", "VALUE", "値", "值");
		printTranslations("common-value_define", "설정 값 범위", "Value Define", "値の定義", "价值定义");
		printTranslations("common-visitor_daily", "방문자(금일)", "Visitor(Today)", "ビジター（今日）", "游客（今日）");
		printTranslations("common-visitor_hourly", "방문자(시간)", "Visitor(Hour)", "ビジター（時間）", "游客（小时）");
		printTranslations("common-warning", "경고", "Warning", "警告", "警告");
		printTranslations("common-white_color", "화이트 테마 컬러", "White Color", "白色", "白色");
		printTranslations("common-white_color#", "화이트 테마 컬러#", "White Color#", "白色＃", "白色＃");
		printTranslations("common-white_color_alpha", "화이트 테마 알파값", "White Color Alpha", "ホワイトカラーアルファ",
				"白色Alpha");

		// confirm
		printTranslations("confirm-co18n_db_reconstruction", "I18N Table 재 구성을 원하십니까?",
				"Do you want to I18N table reconstruction?", "あなたはテーブルの再構築をI18Nしたいですか？",
				"你想I18N表重建吗？");
		// Confirm entries hold whole sentences. Their punctuation needs no escaping inside a
		// single-quoted SQL literal, since none of it is a single quote.
		printTranslations("confirm-delete", "정말로 삭제 하시겠습니까?", "Do you sure you want to delete?",
				"本当に削除しますか？", "你确定要删除吗？");
		printTranslations("confirm-delete_all", "전부 삭제 하시겠습니까?", "Do you sure you want to delete all?",
				"すべて削除してもよろしいですか？", "你确定要删除全部吗？");
		printTranslations("confirm-import",
				"기존의 모든 번역 데이터가 삭제됩니다. 진행 하시겠습니까?",
				"All existing translation data will be deleted. Do you want to proceed?",
				"既存の翻訳データはすべて削除されます。続行しますか？", "所有现有的翻译数据都将被删除。你想继续吗？");
		printTranslations("confirm-logout", "로그아웃 하시겠습니까?", "Sign out?", "サインアウト？", "登出？");
		printTranslations("confirm-message", "메시지 확인", "Confirm Message", "メッセージを確認", "确认消息");
		printTranslations("confirm-save_all", "전부 저장 하시겠습니까?", "Do you want to save all?", "すべてを保存しますか？",
				"你想保存所有吗？");
		printTranslations("confirm-user", "사용자 확인", "Confirm User", "ユーザーを確認する", "确认用户");

		// grid
		printTranslations("grid-column_header.AP Session ID", "AP 세션 아이디", "AP Session ID", "APセッションID",
				"AP会话ID");
		printTranslations("grid-column_header.Agent ID", "에이전트 아이디", "Agent ID", "エージェントID", "代理商ID");
		printTranslations("grid-column_header.Brower Name", "브라우저명", "Brower Name", "ブラウザー名", "浏览器名称");
		// An empty ko argument prints '' for that language, so the ko row stores an empty string,
		// not NULL. The same holds for the ko text of grid-column_header.User Agent.
		printTranslations("grid-column_header.CODE", "", "CODE", "コード", "码");
		printTranslations("grid-column_header.Chinese", "중국어", "Chinese", "中国語", "中文");
		printTranslations("grid-column_header.Client IP", "클라이언트 IP", "Client IP", "クライアントIP", "客户端IP");
		printTranslations("grid-column_header.Cookie", "쿠키", "Cookie", "クッキー", "曲奇饼");
		printTranslations("grid-column_header.Count", "카운트", "Count", "カウント", "计数");
		printTranslations("grid-column_header.Country", "국가", "Country", "国", "国家");
		printTranslations("grid-column_header.DEFAULT VALUE", "디폴트 값", "DEFAULT VALUE", "デフォルト値", "默认值");
		printTranslations("grid-column_header.DELETE", "삭제", "DELETE", "削除", "删除");
		printTranslations("grid-column_header.DESCRIPTION", "설명", "DESCRIPTION", "説明", "描述");
		printTranslations("grid-column_header.Domain", "도메인", "Domain", "ドメイン", "域");
		printTranslations("grid-column_header.DuationTime", "지속시간", "DuationTime", "持続時間", "持续时间");
		printTranslations("grid-column_header.English", "영어", "English", "英語", "英语");
		printTranslations("grid-column_header.Http Method", "HTTP 메소드", "Http Method", "Httpメソッド", "Http方法");
		printTranslations("grid-column_header.IS ARRAY", "복수개 설정", "IS ARRAY", "IS ARRAY", "是阵列");
		printTranslations("grid-column_header.IS DEPRECATED", "미사용 여부", "IS DEPRECATED", "使用は推奨されません",
				"已弃用");
		printTranslations("grid-column_header.IS IMMEDIATE", "즉시반영 여부", "IS IMMEDIATE", "即時です", "是立即的");
		printTranslations("grid-column_header.IS MODIFIED", "수정여부", "IS MODIFIED", "変更されています", "已修改");
		printTranslations("grid-column_header.Japanese", "일본어", "Japanese", "日本語", "日本");
		printTranslations("grid-column_header.Korean", "한국어", "Korean", "韓国語", "朝鲜的");
		printTranslations("grid-column_header.NAME", "이름", "NAME", "名", "名称");
		printTranslations("grid-column_header.Name", "이름", "Name", "名", "名称");
		printTranslations("grid-column_header.Os Name", "OS명", "OS Name", "OS名", "操作系统名称");
		printTranslations("grid-column_header.Rank", "순위", "Rank", "ランク", "秩");
		printTranslations("grid-column_header.Session ID", "세션 아이디", "Session ID", "セッションID", "会话ID");
		printTranslations("grid-column_header.TYPE", "유형", "TYPE", "タイプ", "类型");
		printTranslations("grid-column_header.URI", "URI", "URI", "URI", "URI");
		printTranslations("grid-column_header.User", "사용자", "User", "ユーザー", "用户");
		printTranslations("grid-column_header.User Agent", "", "User Agent", "ユーザーエージェント", "用户代理");
		printTranslations("grid-column_header.User ID", "사용자 아이디", "User ID", "ユーザーID", "用户名");
		printTranslations("grid-column_header.User Session ID", "사용자 세션 아이디", "User Session ID", "ユーザーセッションID",
				"用户会话ID");
		printTranslations("grid-column_header.VALUE", "값", "VALUE", "値", "值");
		printTranslations("grid-column_header.VALUE DEFINE", "설정 값<br>범위", "VALUE DEFINE", "VALUE DEFINE", "价值定义");

		// menu
		printTranslations("menu-Configuration.Manager", "관리자", "Manager", "マネージャー", "经理");
		// Menu codes contain dots and inner spaces, and those characters are part of the key.
		// execute trims only the ends of msgCode, so a request must give the inner spacing
		// exactly.
		printTranslations("menu-Configuration.Overview", "개요", "Overview", "概要", "概观");
		printTranslations("menu-Configuration.Parameter", "파라미터", "Parameter", "パラメータ", "参数");
		printTranslations("menu-Configuration.User", "사용자", "User", "ユーザー", "用户");
		printTranslations("menu-Configuration.submenu.Configuration_AgentManager", "에이전트 관리자", "Agent Manager",
				"エージェントマネージャ", "代理经理");
		printTranslations("menu-Configuration.submenu.Configuration_Authority", "연결 권한", "Connect authority",
				"接続権限", "连接权限");
		printTranslations("menu-Configuration.submenu.Configuration_ColorSetting", "컬러 설정", "Color Setting",
				"カラーセ", "颜色设置");
		printTranslations("menu-Configuration.submenu.Configuration_DomainManagement", "도메인 관리자", "Domain Manager",
				"ドメインマネージャ", "域管理器");
		printTranslations("menu-Configuration.submenu.Configuration_ServerSetting", "서버 설정", "Server Setting",
				"サーバー設定", "服务器设置");
		printTranslations("menu-Configuration.submenu.Configuration_UserManagement", "사용자 관리자", "User Manager",
				"ユーザーマネージャー", "用户经理");
		printTranslations("menu-Configuration.submenu.Configuration_UserSetting", "내 화면 설정", "My UI", "私のUI",
				"我的UI");
		printTranslations("menu-Configuration.submenu.Configuration_languagePack", "언어팩 설정", "Language Pack Setting",
				"言語パックの設定", "语言包设置");
		printTranslations("menu-Configuration.submenu.undefined", "요약", "Summary", "概要", "概要");

		// dashboard
		printTranslations("menu-Dashboard.Overview", "개요", "Overview", "概要", "概观");
		printTranslations("menu-Dashboard.RealTime", "실시간", "RealTime", "リアルタイム", "即时的");
		printTranslations("menu-Dashboard.submenu.DASHBOARD_1.1.1.0", "서비스 대시보드", "Service Dashboard",
				"サービスダッシュボード", "服务仪表板");
		printTranslations("menu-Dashboard.submenu.DASHBOARD_1.1.2.0", "도메인 대시보드", "Domain Dashboard",
				"ドメインダッシュボード", "域仪表板");
		printTranslations("menu-Dashboard.submenu.undefined", "요약", "Summary", "概要", "概要");

		// detection-prevention
		printTranslations("menu-Detection Prevention.Event", "이벤트", "Event", "イベント", "事件");
		printTranslations("menu-Detection Prevention.Security Policy", "보안정책", "Security Policy",
				"セキュリティポリシー", "安全政策");
		printTranslations("menu-Detection Prevention.submenu.Security Policy_2.1.1.0", "보안정책 관리자",
				"Security Policy Manager", "セキュリティポリシーマネージャ", "安全策略管理器");
		printTranslations("menu-Detection Prevention.submenu.detection prevention_Event", "현재 이벤트",
				"Current Event", "現在のイベント", "当前事件");
		printTranslations("menu-Detection Prevention.submenu.detection prevention_Event History", "이벤트 기록",
				"Event History", "イベント履歴", "活动历史");

		// statistics-analysis
		printTranslations("menu-Statistics Analysis.Analysis", "분석", "Analysis", "分析", "分析");
		printTranslations("menu-Statistics Analysis.Overview", "개요", "Overview", "概要", "概观");
		printTranslations("menu-Statistics Analysis.Statistics", "통계", "Statistics", "統計", "统计");
		printTranslations("menu-Statistics Analysis.submenu.STATISTICS_3.1.1.1", "서비스 통계", "Service Statistics",
				"サービス統計", "服务统计");
		printTranslations("menu-Statistics Analysis.submenu.STATISTICS_3.1.1.2", "도메인 통계", "Domain Statistics",
				"ドメイン統計", "域统计");
		printTranslations("menu-Statistics Analysis.submenu.statistics analysis_statistics_STATISTICS_3.1.1.3",
				"도메인 트랜잭션 분석", "Domain Transaction Analysis", "ドメイントランザクション分析", "域事务分析");
		printTranslations("menu-Statistics Analysis.submenu.statistics_STATISTICS_3.1.1.2", "서비스 트랜잭션 분석",
				"Service Transaction Analysis", "サービストランザクション分析", "服务交易分析");
		printTranslations("menu-Statistics Analysis.submenu.undefined", "요약", "Summary", "概要", "概要");

		// tab
		printTranslations("tab-dbaccess", "데이터 액세스", "DB Access", "DBアクセス", "数据库访问");
		printTranslations("tab-mypage1", "개인 페이지1", "MyPage1", "私のページ1", "个人页面1");
		printTranslations("tab-mypage2", "개인 페이지2", "MyPage2", "私のページ2", "个人页面2");
		printTranslations("tab-mypage3", "개인 페이지3", "MyPage3", "私のページ3", "个人页面3");
		printTranslations("tab-overview", "요약", "Overview", "概要", "概观");
		printTranslations("tab-rank", "순위", "Rank", "ランク", "秩");
		printTranslations("tab-tx", "트랜잭션", "TX", "TX", "TX");
		// This is the last call. printAll then returns and main ends, having printed every group
		// in the order written.
		printTranslations("tab-uniq_id", "Uniq 아이디", "Uniq ID", "Uniq ID", "Uniq ID");

	}

	/**
	 * Takes the texts in the order ko, en, jp, cn and prints the rows in that same order, each
	 * marked translated. The LANG codes are the ones in targetLanguages, so once a script is
	 * loaded the insert branch of execute finds these codes present and adds nothing for them.
	 */
	private static void printTranslations(String name, String ko, String en, String jp, String cn) {
		// Each insertRow call prints one complete statement line, so the four languages of one
		// code stay on four adjacent lines.
		insertRow("ko", name, ko);
		insertRow("en", name, en);
		insertRow("jp", name, jp);
		insertRow("cn", name, cn);
		// println with no arguments prints an empty line, which separates one code's four
		// statements from the next code's.
		System.out.println();
	}
}
