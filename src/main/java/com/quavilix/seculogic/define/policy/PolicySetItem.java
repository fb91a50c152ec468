/*
 * Holds one rule of a policy set together with its running hit state: the configured match
 * settings, the threshold in count, the window in minutes in statTime, plus counters, hit times
 * and the distinct values seen. setPolicySetPattern should run after the pattern fields are
 * filled, since it compiles the regexes and the EQUALS hash that later matching and
 * getPolicySetItemStream read. The add methods update the counters and report when the threshold
 * is reached, isExpiredTime resets them once the window has passed, and getEventMessage turns the
 * collected state into a detection text. Clone copies only the settings, so a copy starts with
 * empty counters.
 */
package com.quavilix.seculogic.define.policy;

import com.dallelor.format.xml.GridRowXML;
import com.quavilix.common.util.CommonByteArrayOutput;
import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.TimeUtil;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class PolicySetItem extends PolicyItemBase implements Cloneable {

	public String policySetName;
	public int seq;
	public long registrationTime;
	public boolean isActive;

	public String matchType;
	/**
	 * Threshold for the add methods; -1 disables detection, so they always return false.
	 */
	public int count;
	/**
	 * Window in minutes measured from firstHitTime; -1 means the counters never expire.
	 */
	public int statTime;
	public boolean isPattern1Regexp;
	public boolean isPattern2Regexp;
	public String pattern1;
	public String pattern2;
	public String description;
	/**
	 * Set by setPolicySetPattern for EQUALS rules; when present it is sent in place of pattern2.
	 */
	public String pattern2Hash = null;
	public Pattern regExpPattern1 = null;
	public Pattern regExpPattern2 = null;
	public int dmlCount = 0;

	/**
	 * Hits in the current window; addValue sets it to the number of distinct values, while
	 * addTxCall and addTxUriCall increment it.
	 */
	public int txCallCount = 0;
	/**
	 * Both times start at construction; firstHitTime is moved to the first hit after each reset.
	 */
	public long firstHitTime = System.currentTimeMillis();
	public long lastHitTime = firstHitTime;
	public String findUri = null;
	public String findQueryString = null;

	/**
	 * Distinct values reported through addValue; being a skip-list set, getValues lists them in
	 * sorted order.
	 */
	private Set<String> sValue = new ConcurrentSkipListSet<>();

	public PolicySetItem(PolicyItemBase base) {
		setBase(base);
	}

	/**
	 * Builds a settings-only copy: the base fields go through the constructor, the rule fields are
	 * copied here, and the counters, hit times, DML data and value set keep their initial values,
	 * so the copy starts a fresh window.
	 */
	public PolicySetItem Clone() {
		PolicySetItem s = new PolicySetItem(this);
		s.policySetName = this.policySetName;
		s.seq = this.seq;
		s.registrationTime = this.registrationTime;
		s.isActive = this.isActive;
		s.matchType = this.matchType;
		s.count = this.count;
		s.statTime = this.statTime;
		s.isPattern1Regexp = this.isPattern1Regexp;
		s.isPattern2Regexp = this.isPattern2Regexp;
		s.pattern1 = this.pattern1;
		s.pattern2 = this.pattern2;
		s.description = this.description;
		s.pattern2Hash = this.pattern2Hash;
		s.regExpPattern1 = this.regExpPattern1;
		s.regExpPattern2 = this.regExpPattern2;
		return s;
	}

	/**
	 * Writes the rule in a fixed order (match code byte, count, pattern2 regex flag, pattern1,
	 * then pattern2 or its hash) that any reader must follow; an inactive rule writes nothing and
	 * returns false so the caller can skip it.
	 */
	public boolean getPolicySetItemStream(CommonByteArrayOutput output) throws IOException {
		// 서버로 전송할 데이터를 만든다.
		if (!isActive) {
			return false;
		}
		output.writeByte((byte) getMatchTypeCode());
		output.writeDecimal(count);
		output.writeBoolean(isPattern2Regexp);
		output.writeText(pattern1);
		// Once setPolicySetPattern has produced a hash, it replaces the raw pattern2 text in the
		// stream.
		if (pattern2Hash == null) {
			output.writeText(pattern2);
		} else {
			output.writeText(pattern2Hash);
		}
		return true;
	}

	/**
	 * Must run after matchType and the pattern fields are set and before matching; an invalid
	 * regex makes Pattern.compile throw PatternSyntaxException out of this method, while errors in
	 * the hash step are swallowed and leave pattern2Hash unchanged.
	 */
	public void setPolicySetPattern() {
		// 정규식인 경우 패턴을 미리 컴파일해둔다.
		if (this.isPattern1Regexp) {
			this.regExpPattern1 = Pattern.compile(this.pattern1);
		}
		// An empty pattern2 leaves regExpPattern2 null, whatever its regex flag says.
		if (!StringUtil.isEmpty(this.pattern2) && this.isPattern2Regexp) {
			this.regExpPattern2 = Pattern.compile(this.pattern2);
		}
		// A null matchType throws inside the try and is ignored, so no hash is made.
		try {
			if (matchType.equals("EQUALS")) {
				this.pattern2Hash = StringUtil.getTextId(this.pattern2);
			}
			if (matchType.equals("EQUALS")) {
				this.pattern2Hash = StringUtil.getTextId(this.pattern2);
			}
		} catch (Exception e) {
		} // ignore
	}

	/**
	 * Maps matchType to the byte sent by getPolicySetItemStream; any unlisted name gives 0, and a
	 * null matchType throws NullPointerException from the string switch.
	 */
	public byte getMatchTypeCode() {
		// 매칭 방법 - 0(NONE), 1(NOT_EXIST),2(EXIST),3(EQUAL),4(CONTAINS),5(LENGTH),6(COUNT)
		switch (matchType) {
		case "NOT_EXIST":
			return 1;
		case "EXIST":
			return 2;
		case "EQUALS":
			return 3;
		case "CONTAINS":
			return 4;
		case "LENGTH":
			return 5;
		case "COUNT":
			return 6;
		default:
			return 0;
		}
	}

	/**
	 * Joins the master id and set name with ';', so master M1 and set login give "M1;login".
	 */
	public String getPolicySetId() {
		return String.join(";", getMasterId(), policySetName);
	}

	/**
	 * The labels no and isValidLicense print seq and isActive; matchType and the hit counters are
	 * left out.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("policySetName=").append(policySetName);
		sb.append(", no=").append(seq);
		sb.append(", registrationTime=").append(registrationTime);
		sb.append(", isValidLicense=").append(isActive);
		sb.append(", count=").append(count);
		sb.append(", statTime=").append(statTime);
		sb.append(", isPattern1Regexp=").append(isPattern1Regexp);
		sb.append(", isPattern2Regexp=").append(isPattern2Regexp);
		sb.append(", pattern1=").append(pattern1);
		sb.append(", pattern2=").append(pattern2);
		sb.append(", description=").append(description);
		return sb.toString();
	}

	/**
	 * Builds one grid row whose cell order must stay in step with the grid's column layout;
	 * registrationTime is formatted by TimeUtil.
	 */
	@Override
	public GridRowXML toXML(int inx, String search) {
		GridRowXML row = new GridRowXML();
		row.setId(inx)//
				.addCell(seq) 								/*순번*/
				.addCell(TimeUtil.getYYYYmmddHHmm(this.registrationTime)) /*등록일시*/
				.addCell(this.isActive)						/*활성*/
				.addCell(this.matchType) 					/*매칭방법*/
				.addCell(this.count) 						/*호출횟수*/
				.addCell(this.statTime) 					/*통계시간*/
				.addCell(this.isPattern1Regexp) 			/*정규식1*/
				.addCell(this.pattern1) 					/*파라미터명 패턴*/
				.addCell(this.isPattern2Regexp) 			/*정규식2*/
				.addCell(this.pattern2) 					/*파라미터필드 패턴*/
				.addCell(this.description);					/*설명*/
		return row;
	}

	// -------------
	// HIT
	// -------------
	@Override
	public PolicySetItem clone() {
		// On CloneNotSupportedException the error is logged and null is returned, so callers must
		// handle a null copy.
		PolicySetItem vo = null;
		try {
			vo = (PolicySetItem) super.clone();
		} catch (CloneNotSupportedException e) {
			logger.warn(e.getMessage(), e);
		}
		return vo;
	}

	/**
	 * Counts distinct values rather than calls, so a repeated value only refreshes lastHitTime.
	 * With count 3, the values a, b, c make txCallCount 3 and return true; for IP_SPOOFING the
	 * same three return false and a fourth distinct value is needed. Once over the threshold,
	 * every later call returns true until clear.
	 */
	public boolean addValue(String value) {
		// 명시적으로 탐지횟수를 설정한다.
		if (this.txCallCount == 0) {
			// The first hit after a reset restarts the window that isExpiredTime measures.
			firstHitTime = System.currentTimeMillis();
		}
		lastHitTime = System.currentTimeMillis();
		if (!sValue.contains(value)) {
			sValue.add(value);
		}
		this.txCallCount = sValue.size();
		// IP_SPOOFING 의 경우에는 차단 설정치보다 클 경우 탐지한다(그 이하일 경우는 탐지되지 않도록 한다)
		if ((this.count != -1) && (this.policyType.equals("IP_SPOOFING")
				? this.txCallCount > this.count : this.txCallCount >= this.count)) {
			return true;
		}
		return false;
	}

	/**
	 * Counts every call and returns true only on the call that makes txCallCount equal count, so
	 * with count 5 the fifth call reports and the sixth returns false; a count of 0 is never
	 * matched because the counter is at least 1 here.
	 */
	public boolean addTxCall() {
		// 명시적으로 탐지횟수를 설정한다.
		if (this.txCallCount == 0) {
			firstHitTime = System.currentTimeMillis();
		}
		lastHitTime = System.currentTimeMillis();
		this.txCallCount++;
		if (this.count != -1 && txCallCount == this.count) {
			return true;
		}
		return false;
	}

	/**
	 * Records the latest URI, query string and DML count, replacing earlier values instead of
	 * adding to them; firstHitTime is set only while no DML count has been stored yet. These
	 * values feed detection type 41 in getEventMessage.
	 */
	public void addDmlInfo(String uri, String queryString, int dmlCount) {
		this.findUri = uri;
		this.findQueryString = queryString;
		if (this.dmlCount == 0) {
			firstHitTime = System.currentTimeMillis();
		}
		lastHitTime = System.currentTimeMillis();
		this.dmlCount = dmlCount;
	}

	/**
	 * Counts a call only when both the URI and the query string match this rule's patterns as
	 * judged by StringUtil; unlike addTxCall, it returns true on every matching call once
	 * txCallCount reaches count.
	 */
	public boolean addTxUriCall(String uri, String queryString) {
		// 1. uri 패턴과 일치하는지 여부를 판단한다.
		if (!StringUtil.equalUriPattern(uri, this.pattern1, this.regExpPattern1)) {
			return false;
		}
		// 2. queryString 패턴과 일치하는지 여부를 판단한다.
		if (!StringUtil.equalQueryStringPattern(queryString, this.pattern2, this.regExpPattern2)) {
			return false;
		}
		// Keeps the first matching URI and query string for the event message; clear does not
		// reset them.
		if (this.findUri == null) {
			this.findUri = uri;
		}
		if (this.findQueryString == null) {
			this.findQueryString = queryString;
		}
		if (txCallCount == 0) {
			firstHitTime = System.currentTimeMillis();
		}
		lastHitTime = System.currentTimeMillis();
		this.txCallCount++;
		if (this.count != -1 && txCallCount >= this.count) {
			return true;
		}
		return false;
	}

	/**
	 * Resets the count and swaps in a new empty value set; findUri, findQueryString, dmlCount and
	 * the hit times stay as they are, and the next addValue, addTxCall or addTxUriCall resets
	 * firstHitTime because txCallCount is 0.
	 */
	public void clear() {
		this.txCallCount = 0;
		this.sValue = new ConcurrentSkipListSet<>();
	}

	/**
	 * Checks the window against firstHitTime in whole minutes and clears the counters once it has
	 * passed: with statTime 5 and currentTime 5 min 30 s after the first hit, timeDiffMin is 5, so
	 * the item is cleared and reported expired. A statTime of 0 expires on every check.
	 */
	public boolean isExpiredTime(long currentTime) {
		if (this.statTime == -1) {
			// 영구적인 경우에는 무조건 false 이다.
			return false;
		}
		boolean isExpired = this.statTime <= timeDiffMin(currentTime);
		if (isExpired) {
			clear();
		}
		return isExpired;
	}

	/**
	 * Integer division truncates, so 119,999 ms gives 1.
	 */
	public int timeDiffMin(long currentTime) {
		return (int) ((currentTime - this.firstHitTime) / 60000);
	}

	/**
	 * Builds the detection text from detectionType: 11 and 21 give call-count matches, 22 adds the
	 * recorded URI and query string, 31 and 32 list the collected values, and 41 reports the DML
	 * count against count; any other type yields an empty message, which is still logged and
	 * returned.
	 */
	public String getEventMessage(String clientIp, String identificationType, byte detectionType, String detectionId) {
		StringBuilder sb = new StringBuilder();

		switch (detectionType) {
		case 11:
		case 21:
			if (sb.length() > 0) sb.append("\n");
			sb.append("Match: ")
			.append(identificationType)
			.append("=")
			.append(detectionId)
			.append(", Stat Time(min)=")
			.append(statTime)
			.append(", Call Count=")
			.append(count)
			.append(", Client IP=")
			.append(clientIp);
			break;
		case 22:
			if (sb.length() > 0) sb.append("\n");
			sb.append("Match: ")
			.append(identificationType)
			.append("=")
			.append(detectionId)
			.append(", Stat Time(min)=")
			.append(statTime)
			.append(", Call Count=")
			.append(count)
			.append(", Uri=")
			.append(findUri)
			.append(", Client IP=")
			.append(clientIp);
			// QueryString 도 출력하도록 한다.
			if (findQueryString != null) {
				sb.append(", queryString=").append(findQueryString);
			}
			break;
		case 31:
			if (sb.length() > 0) sb.append("\n");
			sb.append("Match: ")
			.append(identificationType)
			.append("=")
			.append(detectionId)
			.append(", Stat Time(min)=")
			.append(statTime)
			.append(", User ID Count=")
			.append(count)
			.append(", User IDs=")
			.append(getValues())
			.append(", Client IP=")
			.append(clientIp);
			break;
		case 32:
			if (sb.length() > 0) sb.append("\n");
			sb.append("Match: ")
			.append(identificationType)
			.append("=")
			.append(detectionId)
			.append(", Stat Time(min)=")
			.append(statTime)
			.append(", Client IP Count=")
			.append(count)
			.append(", Client IPs=")
			.append(getValues())
			.append(", Client IP=")
			.append(clientIp);
			break;
		case 41:
			if (sb.length() > 0) sb.append("\n");

			sb.append("DML : ")
			.append(this.pattern1)
			.append("=")
			.append(this.dmlCount)
			.append("/")
			.append(this.count)
			// Uri 와 queryString 을 출력하도록 한다.
			.append(", Uri=")
			.append(this.findUri)
			.append(", Client IP=")
			.append(clientIp);
			if (this.findQueryString != null) {
				sb.append(", queryString=").append(this.findQueryString);
			}
			break;
		}
		logger.info("StatDetecton  detectionId=" + detectionId
				+ ", identificationType=" + identificationType
				+ ", detectionType=" + detectionType
				+ ", Client IP=" + clientIp
				+ ", cnt=" + txCallCount
				+ ", statTimeMin=" + statTime
				+ ", limitCnt=" + count
				+ ", message=" + sb.toString()
				);
		return sb.toString();
	}

	/**
	 * Joins the distinct values with commas in the set's sorted order; an empty set gives an empty
	 * string.
	 */
	private String getValues() {
		return sValue.stream().collect(Collectors.joining(","));
	}
}
