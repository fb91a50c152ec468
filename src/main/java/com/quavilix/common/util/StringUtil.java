/*
 * Static helpers that turn text into numbers, booleans and dates, each with a fallback, check
 * strings against regular expressions for numbers, IP addresses, hosts and domains, split and join
 * on delimiters, re-decode text between character sets, undo URL encoding and a few HTML entities,
 * and build short ids and sequence strings. No method writes a shared field, and each call builds
 * its own Pattern, SimpleDateFormat, MessageDigest or Random, so the methods can be called in any
 * order. Many methods lean on others here: isEmpty guards the URI, query-string, URL and id
 * methods, isIp combines two private pattern checks, and the shorter overloads forward to fuller
 * ones with a default argument. A public static array of User-Agent header strings is also kept in
 * the class.
 */
package com.quavilix.common.util;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.sql.Clob;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class StringUtil {
		
	/**
	 * Log4j logger named after this class.
	 */
	static Logger logger = Logger.getLogger(StringUtil.class);
	/**
	 * Character the one-argument trimLeft and trimRight strip; only this exact space is removed,
	 * not tabs, newlines or other whitespace, unlike String.trim.
	 */
	private static final char DEFAULT_TRIM_WHITESPACE = ' ';
	
	
	public static String objectToString(Object value)
	{
		// Null becomes an empty string rather than "null", so callers can concatenate the result
		// directly.
		if (value == null){
			return "";
		}
		// Numbers go through the default-locale NumberFormat, which adds grouping and keeps at
		// most three fraction digits: 1234567 gives "1,234,567" and 3.14159 gives "3.142" in an
		// English locale.
		if (value instanceof Number) {
			Number number = (Number) value;
			return NumberFormat.getNumberInstance().format(number);
		}
		return value.toString();
	}
	
	public static String getNumber(String inNumber )
	{
	    // Deletes every character that is not a digit and keeps the digits in order: "a1-b2.3"
	    // gives "123" and "abc" gives "". A null input throws NullPointerException.
	    return inNumber.replaceAll("[^\\d]*", "");
	}
	
	public static boolean isNumber(String value)
	{

		// Null and the empty string are rejected before the pattern runs.
		if (value == null){
			return false;
		}else if(value.equals("")){
			return false;
		}else{
			String regex = "([\\p{Digit}]+)(([.]?)([\\p{Digit}])+(\\p{Alpha}])+)?";
			Pattern p = Pattern.compile(regex);
			CharSequence input = value;
			Matcher m =p.matcher(input);
			// matches() has to cover the whole string from its first character, so a plain run
			// such as "123" passes while "-5" or " 7" fail.
			return m.matches();
		}
	}
	
	public static boolean isIp(String value)
	{

		if (value == null){
			return false;
		}else if(value.equals("")){
			return false;
		}else{
			// True when either form fits: a dotted IPv4 address or the full eight-group IPv6 form.
			if( !isIpv4(value) && !isIpv6(value))
			{
				return false;
			}
			else
			{
				return true;	
			}
		}
	}

	private static boolean isIpv6(String value){
		// Only the uncompressed IPv6 layout fits: exactly eight groups of one to four lowercase
		// hex digits split by colons, so a shortened form such as "::1" or uppercase hex digits do
		// not match.
		String ipV6Pattern = "([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}";
		
		Pattern p = Pattern.compile(ipV6Pattern);
		Matcher m = p.matcher(value);
		
		return m.matches();
		
	}
	
	
	public static boolean isHost(String domain) {
		String urlPattern = "([\\w\\.\\-]+):(\\d+)";
		String hostPattern = "([\\w\\.\\-]+)";
		// The two alternatives allow a bare host of word characters, dots and hyphens, or the same
		// followed by ":" and a port number: "example.com:8080" and "my_host" match, "a b" and ""
		// do not. A null domain throws NullPointerException.
		Pattern p = Pattern.compile(urlPattern + "|" + hostPattern);
		Matcher m = p.matcher(domain);
		return m.matches();
	}
	
	
	public static boolean isDomain(String domain) {
		// The first alternative is dotted labels that may hold hyphens, then ":" and a port, so
		// "localhost:80" matches even without a dot.
		String portPattern = "([a-zA-Z0-9-]+\\.)*[a-zA-Z0-9-]+:[0-9]+";
		// The second alternative needs at least one dotted label of 1 to 63 letters, digits or
		// hyphens that neither starts nor ends with a hyphen, then a final label of 2 to 6
		// letters: "example.com" matches, "example" and "-a.com" do not.
		String domainPattern = "^((?!-)[A-Za-z0-9-]{1,63}(?<!-)\\.)+[A-Za-z]{2,6}$";
		Pattern p = Pattern.compile(portPattern + "|" + domainPattern);
		
		// The input is trimmed first, so surrounding spaces are ignored, while a null domain
		// throws NullPointerException.
		Matcher m = p.matcher(domain.trim());
		return m.matches();
	}
	
	public static boolean isDomainString(String domain) {
		// Same two shapes as isDomain but hyphens are not allowed, and before the port the last
		// label must be letters only: "my-site.com" matches isDomain but not this method.
		String portPattern = "([a-zA-Z0-9]+\\.)*[a-zA-Z]+:[0-9]+";
		String domainPattern = "^((?!-)[A-Za-z0-9]{1,63}(?<!-)\\.)+[A-Za-z]{2,6}$";
		Pattern p = Pattern.compile(portPattern + "|" + domainPattern);
		
		Matcher m = p.matcher(domain.trim());
		return m.matches();
	}
	
	public static boolean isSpecialString(String value){
		// Allowed characters are ASCII digits and letters plus the Hangul jamo and syllable
		// ranges; the star lets an empty or all-space value match, so such a value is not reported
		// as special.
		String stringPattern = "[0-9|a-z|A-Z|ㄱ-ㅎ|ㅏ-ㅣ|가-힣]*";
		Pattern p = Pattern.compile(stringPattern);
		Matcher m =p.matcher(value.trim());
		// Negated, so the result is true when the trimmed value holds at least one character
		// outside the allowed set, such as "abc!" or "a b".
		return !m.matches();
		
	}

	
	private static boolean isIpv4(String value){
		String ipPattern = "((25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d?\\d)";
		
		Pattern p = Pattern.compile(ipPattern);
		Matcher m = p.matcher(value);
		
		return m.matches();
				
	}
	
	public static String sortString(String str, String deli) {
		// Ascending order with the same delimiter reused for the output.
		return sortString(str, deli, false);
	}
	
	public static String sortString(String str, String deli, boolean desc) {
		
		// Null or empty input is handed back as it is.
		if(str == null || str.length() == 0) {
			return str;
		}
		
		// indexOf looks for deli as plain text; without it the string is returned unsorted.
		if( str.indexOf(deli) == -1)
		{
			return str;
		}
		
		// String.split reads deli as a regular expression and drops trailing empty pieces, so "a,"
		// yields one piece and the next check returns the input unchanged.
		String[] strs = str.split(deli);
		if(strs.length == 1) {
			return str;
		}

		// TreeMap keys sort in natural String order, which is case-sensitive ("B" before "a"), and
		// collapse duplicates: "c,a,b,a" gives "a,b,c".
		TreeMap<String,String> tm = new TreeMap<String, String>();
		
		for(int i = 0; i < strs.length; ++i) {
			tm.put(strs[i], strs[i]);
		}
		
		Iterator it = tm.keySet().iterator();
		StringBuffer sb = new StringBuffer();
		int cnt = 0;
		while(it.hasNext()) {
			// Descending order is produced by inserting each ascending key at the front, so
			// "c,a,b,a" gives "c,b,a".
			if(desc) {
				if(cnt > 0) {
					sb.insert(0, deli);
				}
				sb.insert(0, it.next()); 

			} else {
				if(cnt > 0) {
					sb.append(deli);
				}
				sb.append(it.next()); 
			}
			cnt++;
		}
		return sb.toString();
	}
	
	public static String longTodate(long inTime,String inFormat)
	{
		// DateFormat.format(Object) accepts a Number as milliseconds since the epoch, shown in the
		// default time zone: longTodate(0, "yyyy") gives "1970" when that zone is UTC.
		SimpleDateFormat sdf = new SimpleDateFormat(inFormat);
		return sdf.format(inTime);
	}
	

	
	
	//문자열에 구분자를 포함한 ArrayList 생성 함수
	public static List<String> getStringsToArrayList(String sValue, String sDelemeter)
	{
		// Guava Splitter treats the delimiter as literal text, trims each piece and keeps empty
		// pieces, so "a, ,b" with "," gives ["a", "", "b"]; unlike the three-argument overload
		// there is no null check, and the list it returns is immutable.
		return Splitter.on(sDelemeter).trimResults().splitToList(sValue);
	}
	//문자열에 구분자를 포함한 ArrayList 생성 함수
	public static ArrayList<String> getStringsToArrayList(String sValue, String sDelemeter, String filterStr)
	{
		// A null input returns null, not an empty list.
		if(sValue == null)
		{
			return null;
		}
		
		ArrayList<String> alValue  = new ArrayList<String>();
		
		String tmpStr = null;
		// StringTokenizer treats each character of sDelemeter as its own delimiter and never
		// returns empty tokens: "a,,b; c" with ",;" gives ["a", "b", "c"].
		StringTokenizer st = new StringTokenizer(sValue, sDelemeter);
		while (st.hasMoreTokens())
		{
			tmpStr = st.nextToken().trim();
			// With a filter, any trimmed token containing filterStr anywhere is dropped; with a
			// null filter every token is kept.
			if(filterStr != null){
				if(tmpStr.indexOf(filterStr) == -1)
				{
					alValue.add(tmpStr);
				}
			}
			else{
				alValue.add(tmpStr);
			}
		}
		
		return alValue;
	}
	//Seconds to hh:mm:ss
	public static String getDurationSecStr(int leftSec) {
		StringBuffer sb = new StringBuffer();
		
		// Whole hours come off first, then whole minutes, and the rest is seconds: 3725 gives 1, 2
		// and 5, printed as "1:02:05".
		int hh = leftSec/3600;
		leftSec -= hh*3600;
		
		int mm = leftSec/60;
		leftSec -= mm*60;
		
		int ss = leftSec;
		
		// Hours are not padded, so 36000 gives "10:00:00"; minutes and seconds get a leading zero
		// below 10.
		sb.append(hh);
		if(mm < 10) {
			sb.append(":0");
		} else {
			sb.append(":");
		}
		sb.append(mm);
		
		if(ss < 10) {
			sb.append(":0");
		} else {
			sb.append(":");
		}
		sb.append(ss);
		
		return sb.toString();
	}
	
	// 숫자를 두자리 suffix형태 생성 코드 
	public static String getNumberSuffix(int suffix) {

		// Pads to at least two digits: 7 gives "07", 123 stays "123".
		return String.format("%02d", suffix);
	}
	
	public static long longValue(String string)
	{
		// Null, text with spaces such as " 7", decimals such as "12.5" and values beyond the long
		// range all give 0, so 0 cannot be told apart from a failed parse.
		if (string == null) {
			return 0;
		}
		
		try {
			return Long.parseLong(string);
		} catch (Exception ex) {
			return 0;
		}
	}

	public static long longValue(String string, long defaultValue)
	{
		// Same rules as the one-argument version, but every failure returns defaultValue instead
		// of 0.
		if (string == null) {
			return defaultValue;
		}
		
		try {
			return Long.valueOf(string);
		} catch (Exception ex) {
			return defaultValue;
		}
	}
	
	public static boolean isEmpty(String string)
	{
		// Also true for whitespace-only text and for the literal word "null" in any case, so
		// "NULL" and "  " count as empty.
		return (string == null || string.trim().length()==0 || string.equalsIgnoreCase("null"));
	}
	
	public static boolean equalUriPattern(String uri, String uriPattern, Pattern pattern){
		
		// An empty uri or uriPattern never matches, even when both are empty.
		if(isEmpty(uri) || isEmpty(uriPattern)) return false;
		
		// When a compiled pattern is given, uriPattern is not compared at all; the pattern alone
		// decides the result.
		if(pattern != null){ //정규표현식도 비교
			// find accepts a match anywhere in uri.
			Matcher m = pattern.matcher(uri);
			if(!m.find()){//pattern이 만족하지 않을 경우
				return false;
			}
		}else{ //string 비교
			// Without a pattern the comparison is exact and case-sensitive.
			if(!(uri.equals(uriPattern)))
				return false;
		}
		
		return true;
	}
	
	public static boolean equalQueryStringPattern(String queryString, String queryStringPattern, Pattern pattern){
		
		// This check comes first, so an empty or "null" pattern accepts any query string,
		// including an empty one.
		if(isEmpty(queryStringPattern)) return true; // pattern에 querystring이 없을 때 true 처리
		if(isEmpty(queryString)) return false; //queryStringPattern isNotEmpty , queryString IsEmpty()
		
		// With a compiled pattern, find() accepts a match anywhere in the query string unless the
		// pattern itself carries anchors.
		if(pattern != null){
			Matcher m = pattern.matcher(queryString);
			if(!m.find()){//pattern이 만족하지 않을 경우
				return false;
			}
		}else{ //string 비교
			if(!(queryString.equals(queryStringPattern)))
				return false;
		}
		
		return true;
	}
	
	public static float floatValue(String string)
	{
		// Float.parseFloat ignores leading and trailing whitespace, so " 1.5 " gives 1.5 here
		// while intValue rejects it; unreadable text gives 0.
		if (string == null) {
			return 0;
		}
		
		try {
			return Float.parseFloat(string);
		} catch (Exception ex) {
			return 0;
		}
	}
	
	public static double doubleValue(String string, double defaultValue)
	{
		// Double.valueOf has the same whitespace rule as parseFloat; null and unreadable text
		// return defaultValue.
		if (string == null) {
			return defaultValue;
		}
		
		try {
			return Double.valueOf(string);
		} catch (Exception ex) {
			return defaultValue;
		}
	}
	
	public static boolean booleanValue(String string)
	{
		if (string == null) {
			return false;
		}
		
		try {
			// Only a whole number above zero counts as true: "1" and "42" are true, while "0",
			// "-1", "true" and "1.0" are false.
			return (Integer.parseInt(string) > 0);
		} catch (Exception ex) {
			return false;
		}
	}
	
	public static boolean booleanValueWithYN(String string){
		if (string == null) {
			return false;
		}
		// Case-insensitive "YES" or "Y": "yes" and "y" are true, "N" and "1" are false.
		return (string.equalsIgnoreCase("YES") || string.equalsIgnoreCase("y"));
	}	

	public static boolean booleanValueWithTrueFalse(Object obj){
		// The cast throws ClassCastException for any non-null object that is not a String; a null
		// object is passed on and gives false.
		return booleanValueWithTrueFalse((String)obj);
	}
	
	public static boolean booleanValueWithTrueFalse(String string){
		if (string == null) {
			return false;
		}
		// Only "true" in any letter case is true; "1" and "yes" are false.
		return (string.equalsIgnoreCase("true"));
	}	
	
	public static boolean isYN(String string){
		if (string == null) {
			return false;
		}
		// Accepts just one letter, "y" or "Y", so "yes" is false here although booleanValueWithYN
		// accepts it.
		return (string.equalsIgnoreCase("y"));
	}	
	
	public static String booleanToYN(boolean b){
		if(b){
			return "Y";
		}else{
			return "N";
		}
	}

	public static int intValue(String string)
	{
		// Null, whitespace, decimals and values beyond the int range such as "3000000000" all give
		// 0.
		if (string == null) {
			return 0;
		}
		
		try {
			return Integer.parseInt(string);
		} catch (Exception ex) {
			return 0;
		}
	}
	public static int intValue(String string, int defaultValue)
	{
		// Same as intValue(String) but every failure returns defaultValue.
		if (string == null) {
			return defaultValue;
		}
		
		try {
			return Integer.valueOf(string);
		} catch (Exception ex) {
			return defaultValue;
		}
	}
	
	
	public static float floatValue(String string, float defaultValue)
	{
		// Follows floatValue(String), except that null and unreadable text return defaultValue
		// rather than 0.
		if (string == null) {
			return defaultValue;
		}
		
		try {
			return Float.parseFloat(string);
		} catch (Exception ex) {
			return defaultValue;
		}
	}	

	
	//bytes --> KBytes
	public static double convertToK(long bytes) {
		// A negative byte count returns -1 instead of a size; 2048 gives 2.0.
		if(bytes < 0)
			return -1;
		
		return ( (double)bytes * (double)1/(double)1024);
		
	}

	//bytes --> MBytes
	public static double convertToM(long bytes) {
		if(bytes < 0)
			return -1;

		// Divides twice by 1024: 1572864 bytes gives 1.5.
		return ( (double)bytes * (double)1/(double)1024/(double)1024);
	}

	//bytes --> GBytes
	public static double convertToG(long bytes) {
		if(bytes < 0)
			return -1;
		
		// Divides three times by 1024: 1073741824 bytes gives 1.0.
		return ( (double)bytes * (double)1/(double)1024/(double)1024/(double)1024);
	}

	public static String convertDate(String in_date, String in_format){
		String result = "";
		
		// Null or empty input returns "" without any parsing.
		if(in_date == null || in_date.equals("")) {
			return  result;
		}
		
		SimpleDateFormat convert = new SimpleDateFormat(in_format);
		// The output layout is fixed at 14 digits, year through second; fields missing from
		// in_format come out as zero, so an in_format of "yyyy-MM-dd" gives a result ending in
		// "000000".
		SimpleDateFormat convert2 = new SimpleDateFormat("yyyyMMddHHmmss");
		ParsePosition pos = new ParsePosition(0);
		// Parsing with a ParsePosition does not throw. It stops at the first text it cannot read
		// and ignores anything after a full match. When nothing matches it returns null, and the
		// result stays empty.
		Date c_release = convert.parse( in_date, pos);
		if( c_release == null ) return result;
		// SimpleDateFormat is lenient unless told otherwise, so an out-of-range field such as
		// month 13 rolls into the next year rather than failing.
		result = convert2.format( c_release);

		return result; 
	}
	
	public static String convertDate(String in_date, String in_format, String out_Fromat){
		String result = "";

		// Null or empty input gives "" without parsing.
		if(in_date == null || in_date.equals("")) {
			return  result;
		}
		
		SimpleDateFormat convert = new SimpleDateFormat(in_format);
		SimpleDateFormat convert2 = new SimpleDateFormat(out_Fromat);
		ParsePosition pos = new ParsePosition(0);
		Date c_release = convert.parse(in_date, pos);
		// As in the two-argument version, text that does not parse from the start yields null and
		// an empty result.
		if( c_release == null ) return result;
		result = convert2.format(c_release);

		return result;
	}

	public static String format(Date date, String inFormat)
	{
		String value = inFormat;
		// An empty format, or the word "null", falls back to year-month-day, a slash, then hours
		// and minutes.
		if(isEmpty(inFormat)) {
			value ="yyyy-MM-dd/HH:mm";	
		}
		
		return new SimpleDateFormat(value).format(date);
		
	}

	
	public static String enToko(String en) {

		String ko = null; 

		try { 
			// Each char up to U+00FF becomes one ISO-8859-1 byte and the bytes are decoded as
			// KSC5601, which rebuilds Korean text that was decoded as Latin-1; chars above U+00FF
			// turn into "?" first. An unsupported charset name returns the input.
			ko = new String(en.getBytes("ISO8859_1"), "KSC5601"); 
		} catch (UnsupportedEncodingException e) { 
			ko = en;
		} 

		return ko; 
	} 

	public static String koToen(String ko) {
		String en = null; 

		try { 
			// The reverse step: the Korean-charset bytes are read one byte per char as Latin-1, so
			// enToko of this result gives back text the Korean charset can encode.
			en = new String(ko.getBytes("KSC5601"), "ISO8859_1"); 
		} catch (UnsupportedEncodingException e) { 
			en = ko; 
		}

		return en;
	}

	public static String utf8Toko(String utf8) {

		String ko = null; 

		try { 
			// Takes the UTF-8 bytes and decodes them as KSC5601; byte sequences that are invalid
			// there become the charset's replacement character.
			ko = new String(utf8.getBytes("UTF-8"), "KSC5601"); 
		} catch (UnsupportedEncodingException e) { 
			ko = utf8;
		} 

		return ko; 
	} 

	public static String koToutf8(String ko) {
		String utf8 = null; 

		try { 
			// Encodes with the Korean charset and decodes the bytes as UTF-8, so sequences that
			// are not valid UTF-8 become U+FFFD.
			utf8 = new String(ko.getBytes("KSC5601"), "UTF-8"); 
		} catch (UnsupportedEncodingException e) { 
			ko = utf8; 
		}

		return utf8;
	}

	public static String enToutf8(String en) {

		String utf8 = null; 

		try { 
			// Repairs UTF-8 text that was read as Latin-1: the two chars "Ã©" give back the bytes
			// C3 A9, which decode as "é".
			utf8 = new String(en.getBytes("ISO8859_1"), "UTF-8"); 
		} catch (UnsupportedEncodingException e) { 
			en = utf8;
		} 

		return utf8; 
	} 

	//URL decode
	public static String getDecodedValue(String inputVal) {
		// Empty input, including the word "null", returns "".
		if( isEmpty(inputVal) ){
		return "";
		}

		try { 
			// URLDecoder turns "+" into a space and each %XX sequence into bytes read as UTF-8:
			// "a+b%26c" gives "a b&c".
			String rtnVal = URLDecoder.decode(inputVal,"utf-8");

			// Entities are unescaped after URL decoding, and &amp; is handled after &gt; and &lt;.
			// So "&amp;lt;" ends as "&lt;", not "<".
			return rtnVal.replace("&gt;",">").replace("&lt;","<").replace("&amp;","&").replace("&apos;","'").replace("&quot;","\"");
		} catch (UnsupportedEncodingException e) { 
			return inputVal;
		} catch (Exception e) {
			return inputVal;
		}
	}

	//URL encode
	public static String getEncodeValue(String inputVal) {
	    // Empty input, including the word "null", returns "" instead of being encoded.
	    if( isEmpty(inputVal) ){
	        return "";
	    }

		try { 
			// URLEncoder writes a space as "+" and "&" as "%26": "a b&c" gives "a+b%26c".
			String rtnVal = URLEncoder.encode(inputVal,"utf-8");

			return rtnVal.replace("&gt;",">").replace("&lt;","<").replace("&amp;","&").replace("&apos;","'").replace("&quot;","\"");
		} catch (UnsupportedEncodingException e) { 
			return inputVal;
		} catch (Exception e) {
			return inputVal;
		} 
	}

	public static String trimLeft(String string) {
		// Strips only leading spaces, not tabs or newlines.
		return trimLeft(string, DEFAULT_TRIM_WHITESPACE);
	}

	public static String trimLeft(String string, char trimChar) {
		final int stringLength = string.length();
		int i = 0;
		// Counts leading copies of trimChar; a string made only of trimChar ends with i equal to
		// its length and becomes "".
		while (i < stringLength && string.charAt(i) == trimChar) {
			i++;
		}
		// Nothing stripped returns the same String instance without a substring call.
		if (i == 0) {
			return string;
		}
		return string.substring(i);
	}

	public static String trimRight(String string) {
		// Strips only trailing spaces.
		return trimRight(string, DEFAULT_TRIM_WHITESPACE);
	}

	public static String trimRight(String string, char trimChar) {
		final int lastChar = string.length() - 1;
		int i = lastChar;
		// Walks back from the last char; for an empty string lastChar is -1 and the loop never
		// runs.
		while (i >= 0 && string.charAt(i) == trimChar) {
			i--;
		}
		// i stops on the last char to keep: "ab  " leaves i at 1 and gives "ab", while "   "
		// leaves i at -1 and gives "".
		if (i < lastChar) {
			return string.substring(0, i + 1);
		}
		return string;
	}


	// MD5로 text 생성
	public static String getTextId(String string){
        // Empty input, including the word "null", gives null rather than an id.
        if ( isEmpty(string) ) {
            return null;
        }
        
        try {
                // A NUL char is added before hashing, and getBytes() with no argument uses the
                // platform default charset, so non-ASCII input can hash differently on machines
                // with different defaults.
                byte [] bytesOfMessage = (string+'\0').getBytes();

                MessageDigest md = MessageDigest.getInstance("MD5");

                byte [] b;
                // MD5 yields 16 bytes; only bytes 8 to 15 feed the id and bytes 0 to 7 are not
                // read.
                b = md.digest(bytesOfMessage);
                long val_msb = 0; 
                long val_lsb = 0;

                // Three digest bytes in the order 11, 10, 9 form a 24-bit number.
                val_msb = val_msb*256 + (b[11]&0xff); 
                val_msb = val_msb*256 + (b[10]&0xff); 
                val_msb = val_msb*256 + (b[ 9]&0xff); 

                // Five digest bytes in the order 8, 15, 14, 13, 12 form a 40-bit number.
                val_lsb = val_lsb*256 + (b[ 8]&0xff); 
                val_lsb = val_lsb*256 + (b[15]&0xff); 
                val_lsb = val_lsb*256 + (b[14]&0xff); 
                val_lsb = val_lsb*256 + (b[13]&0xff); 
                val_lsb = val_lsb*256 + (b[12]&0xff); 
                
                // The alphabet has 32 symbols, so each output char carries 5 bits of a value.
                String alphabet = "0123456789abcdfghjkmnpqrstuvwxyz";
                String result = "";
                
                // Eight chars of 5 bits consume the 40-bit value exactly, least significant digit
                // written last, since each new char is prepended.
                for(int i = 1; i <= 8; i++) {
                	result = alphabet.substring((int)(val_lsb%32), (int)(val_lsb%32)+1) + result;
                	val_lsb /= 32;
                }
                
                // Five more chars cover the 24-bit value; 25 bits of room means the leading char
                // always comes from the first 16 symbols, and the id is always 13 chars long.
                for(int i = 9; i <= 13; i++) {
                	result = alphabet.substring((int)(val_msb%32), (int)(val_msb%32)+1) + result;
                	val_msb /= 32;
                }

                return result; 
        } catch (Exception e) {
            return null;
        }

	}
	
	public static String propertiesToString(Properties props, String deli) {
		
		int cnt = 0;
		StringBuffer sb = new StringBuffer();
		// Properties.keys() enumerates only this table's own entries, not any defaults, in
		// hash-table order, so the order of pairs is not the insertion order.
		Enumeration<Object> keys = props.keys();
		 while ( keys.hasMoreElements() ) {
		 	 // The cast throws ClassCastException if any key is not a String.
		 	 String key = (String) keys.nextElement();
		 	 String val = props.getProperty(key);
		 	 if(cnt > 0) {
		 	 	sb.append(deli);
		 	 }
			 // Pairs are written as key=value, joined by deli with none before the first: {a=1,
			 // b=2} with ";" gives "a=1;b=2" in some order.
			 sb.append(key).append("=").append(val);
			 cnt++;
		 }
		 
		 return sb.toString();
	}
	
	   public static String getSpecialString(String inString){
	        
	    	String result = inString;
	    	
	    	result = Util.replace(result, "&gt;", ">");
	    	result = Util.replace(result, "&lt;", "<");
	    	// &amp; is replaced last, so "&amp;gt;" ends as "&gt;".
	    	result = Util.replace(result, "&amp;", "&");
	    	
	    	return result;
	    }
	public static String replaceFromMapKeys(String str){
		
		if(isEmpty(str)) return str;
		
		// Deletes every space and square bracket, so collection text such as "[a, b]" becomes
		// "a,b".
		return str.toString().replace(" ", "").replace("[", "").replace("]","");
	}
	
    public static String replace( String strTarget, String strSearch, String strReplace )
    {
        // The remainder still to scan; each round cuts it just past the match found.
        String strCheck = new String( strTarget );
        StringBuffer strBuf = new StringBuffer( );
        int begin, end;
        
        while( strCheck.length() != 0 )
        {
            // Search is plain text, not a regular expression, and runs left to right without
            // overlap: replace("aaa", "aa", "b") gives "ba".
            begin = strCheck.indexOf( strSearch );

            if( begin == -1 )
            {
                // No further match, so the rest is copied and the loop ends.
                strBuf.append( strCheck );
                break;
            }
            else
            {
                end = begin + strSearch.length();
                strBuf.append( strCheck.substring( 0, begin ) );
                strBuf.append( strReplace );
            }
            // When the target ends with a match the remainder becomes empty and the while
            // condition stops the loop.
            strCheck = strCheck.substring( end );
        }
        return new String( strBuf );
    }
    
    
    /**
     * HTTP User-Agent header strings, many sent by crawlers, feed readers and download tools; the
     * array is public and static, so every caller shares the same instance.
     */
    public static String[] userAgent = {
		"ozilla/5.0 (Windows; U; Windows NT 5.1; de; rv:1.9.2.3) Gecko/20100401 Firefox/3.6.3 (FM Scene 4.6.1)",
		"Mozilla/5.0 (Windows; U; Windows NT 5.1; de; rv:1.9.2.3) Gecko/20100401 Firefox/3.6.3 (.NET CLR 3.5.30729) (Prevx 3.0.5)",
		"!Susie (http://www.sync2it.com/susie)",
		"<a href='http://www.unchaos.com/'> UnChaos </a> From Chaos To Order Hybrid Web Search Engine.(user01@mail.example)",
		"<a href='http://www.unchaos.com/'> UnChaos Bot Hybrid Web Search Engine. </a> (user01@mail.example)",
		"<b> UnChaosBot From Chaos To Order UnChaos Hybrid Web Search Engine at www.unchaos.com </b> (instInfo@unchaos.com)",
		"<http://www.sygol.com/> http://www.sygol.com",
		"( Robots.txt Validator http://www.searchengineworld.com/cgi-bin/robotcheck.cgi )",
		"(DreamPassport/3.0; isao/MyDiGiRabi)",
		"(Privoxy/1.0)",
		"*/Nutch-0.9-dev",
		"+SitiDi.net/SitiDiBot/1.0 (+Have Good Day)",
		"-DIE-KRAEHE- META-SEARCH-ENGINE/1.1 http://www.die-kraehe.de",
		"123spider-Bot (Version: 1.02, powered by www.123spider.de",
		"192.comAgent",
		"1st ZipCommander (Net) - http://www.zipcommander.com/",
		"2Bone_LinkChecker/1.0 libwww-perl/5.64",
		"4anything.com LinkChecker v2.0",
		"8484 Boston Project v 1.0",
		":robot/1.0 (linux) ( admin e-mail: undefined http://www.neofonie.de/loesungen/search/robot.html )",
		"A-Online Search",
		"A1 Keyword Research/1.0.2 (+http://www.micro-sys.dk/products/keyword-research/) miggibot/2007.03.27",
		"A1 Sitemap Generator/1.0 (+http://www.micro-sys.dk/products/sitemap-generator/) miggibot/2006.01.24",
		"aardvark-crawler",
		"AbachoBOT",
		"AbachoBOT (Mozilla compatible)",
		"ABCdatos BotLink/5.xx.xxx#BBL",
		"Aberja Checkomat",
		"abot/0.1 (abot; http://www.abot.com; abot@abot.com)",
		"About/0.1libwww-perl/5.47",
		"Accelatech RSSCrawler/0.4",
		"accoona",
		"Accoona-AI-Agent/1.1.1 (crawler at accoona dot com)",
		"Accoona-AI-Agent/1.1.2 (aicrawler at accoonabot dot com)",
		"Ace Explorer",
		"Ack (http://www.ackerm.com/)",
		"AcoiRobot",
		"Acoon Robot v1.50.001",
		"Acoon Robot v1.52 (http://www.acoon.de)",
		"Acoon-Robot 4.0.x.[xx] (http://www.acoon.de)",
		"Acoon-Robot v3.xx (http://www.acoon.de and http://www.acoon.com)",
		"Acorn/Nutch-0.9 (Non-Profit Search Engine; acorn.isara.org; acorn at isara dot org)",
		"ActiveBookmark 1.x",
		"Activeworlds",
		"ActiveWorlds/3.xx (xxx)",
		"Ad Muncher v4.xx.x",
		"Ad Muncher v4x Build xxxxx",
		"Adaxas Spider (http://www.adaxas.net/)",
		"Advanced Browser (http://www.avantbrowser.com)",
		"AESOP_com_SpiderMan",
		"agadine/1.x.x (+http://www.agada.de)",
		"Agent-SharewarePlazaFileCheckBot/2.0+(+http://www.SharewarePlaza.com)",
		"AgentName/0.1 libwww-perl/5.48",
		"AIBOT/2.1 By +(www.21seek.com A Real artificial intelligence search engine China)",
		"AideRSS/1.0 (aiderss.com)",
		"aipbot/1.0 (aipbot; http://www.aipbot.com; aipbot@aipbot.com)",
		"aipbot/2-beta (aipbot dev; http://aipbot.com; aipbot@aipbot.com)",
		"Akregator/1.2.9; librss/remnants",
		"Aladin/3.324",
		"Alcatel-BG3/1.0 UP.Browser/5.0.3.1.2",
		"Aleksika Spider/1.0 (+http://www.aleksika.com/)",
		"AlertInfo 2.0 (Powered by Newsbrain)",
		"AlkalineBOT/1.3",
		"AlkalineBOT/1.4 (1.4.0326.0 RTM)",
		"Allesklar/0.1 libwww-perl/5.46",
		"Alligator 1.31 (www.nearsoftware.com)",
		"Allrati/1.1 (+)",
		"AltaVista Intranet V2.0 AVS EVAL search@freeit.com",
		"AltaVista Intranet V2.0 Compaq Altavista Eval user03@mail.example",
		"AltaVista Intranet V2.0 evreka.com crawler@evreka.com",
		"AltaVista V2.0B crawler@evreka.com",
		"amaya/x.xx libwww/x.x.x",
		"AmfibiBOT",
		"Amfibibot/0.06 (Amfibi Web Search; http://www.amfibi.com; agent@amfibi.com)",
		"Amfibibot/0.07 (Amfibi Robot; http://www.amfibi.com; agent@amfibi.com)",
		"amibot",
		"Amiga-AWeb/3.4.167SE",
		"AmigaVoyager/3.4.4 (MorphOS/PPC native)",
		"AmiTCP Miami (AmigaOS 2.04)",
		"Amoi 8512/R21.0 NF-Browser/3.3",
		"amzn_assoc",
		"AnnoMille spider 0.1 alpha - http://www.annomille.it",
		"annotate_google; http://ponderer.org/download/annotate_google.user.js",
		"Anonymized by ProxyOS: http://www.megaproxy.com",
		"Anonymizer/1.1",
		"AnswerBus (http://www.answerbus.com/)",
		"AnswerChase PROve x.0",
		"AnswerChase x.0",
		"ANTFresco/x.xx",
		"antibot-V1.1.5/i586-linux-2.2",
		"AnzwersCrawl/2.0 (anzwerscrawl@anzwers.com.au;Engine)",
		"Apexoo Spider 1.x",
		"Aplix HTTP/1.0.1",
		"Aplix_SANYO_browser/1.x (Japanese)",
		"Aplix_SEGASATURN_browser/1.x (Japanese)",
		"Aport",
		"appie 1.1 (www.walhello.com)",
		"Apple iPhone v1.1.4 CoreMedia v1.0.0.4A102",
		"Apple-PubSub/65.1.1",
		"ArabyBot (compatible; Mozilla/5.0; GoogleBot; FAST Crawler 6.4; http://www.araby.com;)",
		"ArachBot",
		"Arachnoidea (arachnoidea@euroseek.com)",
		"aranhabot",
		"ArchitextSpider",
		"archive.org_bot",
		"Argus/1.1 (Nutch; http://www.simpy.com/bot.html; feedback at simpy dot com)",
		"Arikus_Spider",
		"Arquivo-web-crawler (compatible; heritrix/1.12.1 +http://arquivo-web.fccn.pt)",
		"ASAHA Search Engine Turkey V.001 (http://www.asaha.com/)",
		"Asahina-Antenna/1.x",
		"Asahina-Antenna/1.x (libhina.pl/x.x ; libtime.pl/x.x)",
		"ask.24x.instInfo",
		"AskAboutOil/0.06-rcp (Nutch; http://www.nutch.org/docs/en/bot.html; nutch-agent@askaboutoil.com)",	
		"asked/Nutch-0.8 (web crawler; http://asked.jp; user14 at mail dot example)",
		"ASPSeek/1.2.5",
		"ASPseek/1.2.9d",
		"ASPSeek/1.2.x",
		"ASPSeek/1.2.xa",
		"ASPseek/1.2.xx",
		"ASPSeek/1.2.xxpre",
		"ASSORT/0.10",
		"asterias/2.0",
		"AtlocalBot/1.1 +(http://www.atlocal.com/local-web-site-owner.html)",
		"Atomic_Email_Hunter/4.0",
		"Atomz/1.0",
		"atSpider/1.0",
		"Attentio/Nutch-0.9-dev (Attentio's beta blog crawler; www.attentio.com; instInfo@attentio.com)",				
		"AU-MIC/2.0 MMP/2.0",
		"AUDIOVOX-SMT5600",
		"augurfind",
		"augurnfind V-1.x",
		"autoemailspider",
		"autohttp",
		"autowebdir 1.1 (www.autowebdir.com)",
		"AV Fetch 1.0",
		"Avant Browser (http://www.avantbrowser.com)",
		"AVSearch-1.0(user02@mail.example)",
		"AVSearch-2.0-fusionIdx-14-CompetitorWebSites",
		"AVSearch-3.0(AltaVista/AVC)",
		"AWeb",
		"axadine/ (Axadine Crawler; http://www.axada.de/; )",				
		"AxmoRobot - Crawling your site for better indexing on www.axmo.com search engine.",
		"Azureus 2.x.x.x",
		"BabalooSpider/1.3 (BabalooSpider; http://www.babaloo.si; spider@babaloo.si)",
		"BaboomBot/1.x.x (+http://www.baboom.us)",
		"BackStreet Browser 3.x",
		"BaiduImagespider+(+http://www.baidu.jp/search/s308.html)",
		"BaiDuSpider",
		"Baiduspider+(+http://help.baidu.jp/system/05.html)",
		"Baiduspider+(+http://www.baidu.com/search/spider.htm)",
		"Baiduspider+(+http://www.baidu.com/search/spider_jp.html)",
		"Balihoo/Nutch-1.0-dev (Crawler for Balihoo.com search engine - obeys robots.txt and robots meta tags ; http://balihoo.com/index.aspx; robot at balihoo dot com)",				
		"BanBots/1.2 (spider@banbots.com)",
		"Barca/2.0.xxxx",
		"BarcaPro/1.4.xxxx",
		"BarraHomeCrawler (user05@mail.example)",
		"bCentral Billing Post-Process",
		"bdcindexer_2.6.2 (research@bdc)",
		"BDFetch",
		"BDNcentral Crawler v2.3 [en] (http://www.bdncentral.com/robot.html) (X11; I; Linux 2.0.44 i686)",
		"BeamMachine/0.5 (dead link remover of www.beammachine.net)",
		"beautybot/1.0 (+http://www.uchoose.de/crawler/beautybot/)",
		"BebopBot/2.5.1 ( crawler http://www.apassion4jazz.net/bebopbot.html )",
		"BeebwareDirectory/v0.01",
		"Big Brother (http://people.example/~user16/)",
		"Big Fish v1.0",
		"BigBrother/1.6e",
		"BigCliqueBOT/1.03-dev (bigclicbot; http://www.bigclique.com; bot@bigclique.com)",
		"BIGLOTRON (Beta 2;GNU/Linux)",
		"Bigsearch.ca/Nutch-x.x-dev (Bigsearch.ca Internet Spider; http://www.bigsearch.ca/; instInfo@enhancededge.com)",
		"Bilbo/2.3b-UNIX",
		"BilgiBetaBot/0.8-dev (bilgi.com (Beta) ; http://lucene.apache.org/nutch/bot.html; nutch-agent@lucene.apache.org)",
		"BilgiBot/1.0(beta) (http://www.bilgi.com/; bilgi at bilgi dot com)",
		"billbot user04@mail.example",
		"Bitacle bot/1.1",
		"Bitacle Robot (V:1.0;) (http://www.bitacle.com)",
		"Biyubi/x.x (Sistema Fenix; G11; Familia Toledo; es-mx)",
		"BlackBerry7520/4.0.0 Profile/MIDP-2.0 Configuration/CLDC-1.1 UP.Browser/5.0.3.3 UP.Link/5.1.2.12 (Google WAP Proxy/1.0)",
		"BlackWidow",
		"BlackWidow",
		"Blaiz-Bee/1.0 (+http://www.blaiz.net)",
		"Blaiz-Bee/2.00.8222 (BE Internet Search Engine http://www.rawgrunt.com)",
		"Blaiz-Bee/2.00.xxxx (+http://www.blaiz.net)",
		"BlitzBOT@tricus.net",
		"BlitzBOT@tricus.net (Mozilla compatible)",
		"BlockNote.Net",
		"BlogBot/1.x",
		"BlogBridge 2.13 (http://www.blogbridge.com/)",
		"Bloglines Title Fetch/1.0 (http://www.bloglines.com)",
		"Bloglines-Images/0.1 (http://www.bloglines.com)",
		"Bloglines/3.1 (http://www.bloglines.com)",
		"BlogMap (http://www.feedmap.net)",
		"Blogpulse (instInfo@blogpulse.com)",
		"BlogPulseLive (support@blogpulse.com)",
		"BlogSearch/1.x +http://www.icerocket.com/",
		"blogsearchbot-pumpkin-3",
		"BlogsNowBot, V 2.01 (+http://www.blogsnow.com/)",
		"BlogVibeBot-v1.1 (spider@blogvibe.nl)",
		"blogWatcher_Spider/0.1 (http://www.lr.pi.titech.ac.jp/blogWatcher/)",
		"BlogzIce/1.0 (+http://icerocket.com; user06@mail.example)",
		"BlogzIce/1.0 +http://www.icerocket.com/",
		"BloobyBot",
		"Bloodhound/Nutch-0.9 (Testing Crawler for Research - obeys robots.txt and robots meta tags ; http://balihoo.com/index.aspx; robot at balihoo dot com)",				
		"bluefish 0.6 HTML editor",
		"BMCLIENT",
		"BMLAUNCHER",
		"Bobby/4.0.x RPT-HTTPClient/0.3-3E",
		"boitho.com-dc/0.xx (http://www.boitho.com/dcbot.html)",
		"boitho.com-robot/1.x",
		"boitho.com-robot/1.x (http://www.boitho.com/bot.html)",
		"Bookdog/x.x",
		"Bookmark Buddy bookmark checker (http://www.bookmarkbuddy.net/)",
		"Bookmark Renewal Check Agent [http://www.bookmark.ne.jp/]",
		"Bookmark Renewal Check Agent [http://www.bookmark.ne.jp/] (Version 2.0beta)",
		"BookmarkBase(2/;http://bookmarkbase.com)",
		"Bot mailto:craftbot@yahoo.com",
		"BPImageWalker/2.0 (www.bdbrandprotect.com)",
		"BravoBrian bstop.bravobrian.it",
		"BravoBrian SpiderEngine MarcoPolo",
		"BrightCrawler (http://www.brightcloud.com/brightcrawler.asp)",
		"BruinBot (+http://webarchive.cs.ucla.edu/bruinbot.html) ",
		"BSDSeek/1.0",
		"BStop.BravoBrian.it Agent Detector",
		"BTbot/0.x (+http://www.btbot.com/btbot.html)",
		"BTWebClient/180B(9704)",
		"BuildCMS crawler (http://www.buildcms.com/crawler)",
		"Bulkfeeds/r1752 (http://bulkfeeds.net/)",
		"BullsEye",
		"bumblebee@relevare.com",
		"BunnySlippers",
		"BurstFindCrawler/1.1 (crawler.burstfind.com; http://crawler.burstfind.com; crawler@burstfind.com)",
		"Buscaplus Robi/1.0 (http://www.buscaplus.com/robi/)",
		"BW-C-2.0",
		"bwh3_user_agent",
		"Cabot/Nutch-0.9 (Amfibi's web-crawling robot; http://www.amfibi.com/cabot/; agent@amfibi.com)",
		"Cabot/Nutch-1.0-dev (Amfibi's web-crawling robot; http://www.amfibi.com/cabot/; agent@amfibi.com)",
		"CamelHttpStream/1.0",
		"Cancer Information and Support International;",
		"carleson/1.0",
		"Carnegie_Mellon_University_Research_WebBOT-->PLEASE READ-->http://people.example/~user15/webbot/index.html http://people.example/~user15/webbot/index.html",
		"Carnegie_Mellon_University_WebCrawler http://people.example/~user15/webbot/index.html",
		"Catall Spider",
		"CazoodleBot/CazoodleBot-0.1 (CazoodleBot Crawler; http://www.cazoodle.com/cazoodlebot; cazoodlebot@cazoodle.com)",
		"CCBot/1.0 (+http://www.commoncrawl.org/bot.html)",
		"ccubee/x.x",
		"CDR/1.7.1 Simulator/0.7(+http://timewe.net) Profile/MIDP-1.0 Configuration/CLDC-1.0",
		"CE-Preload",
		"CentiverseBot",
		"CentiverseBot - investigator",
		"CentiverseBot/3.0 (http://www.centiverse-project.net)",
		"Ceramic Tile Installation Guide (http://www.floorstransformed.com)",
		"CERN-LineMode/2.15",
		"cfetch/1.0",
		"CFNetwork/x.x",
		"cg-eye interactive",
		"Charon/1.x (Amiga)",
		"Chat Catcher/1.0",
		"Checkbot/1.xx LWP/5.xx",
		"CheckLinks/1.x.x",
		"CheckUrl",
		"CheckWeb",
		"Chilkat/1.0.0 (+http://www.chilkatsoft.com/ChilkatHttpUA.asp)",
		"China Local Browse 2.6",
		"Chitika ContentHit 1.0",
		"ChristCRAWLER 2.0",
		"CHttpClient by Open Text Corporation",
		"CipinetBot (http://www.cipinet.com/bot.html)",
		"Cityreview Robot (+http://www.cityreview.org/crawler/)",
		"CJ Spider/",
		"CJB.NET Proxy",
		"ClariaBot/1.0",
		"Claymont.com",
		"CloakDetect/0.9 (+http://fulltext.seznam.cz/)",
		"Clushbot/2.x (+http://www.clush.com/bot.html)",
		"Clushbot/3.x-BinaryFury (+http://www.clush.com/bot.html)",
		"Clushbot/3.xx-Ajax (+http://www.clush.com/bot.html)",
		"Clushbot/3.xx-Hector (+http://www.clush.com/bot.html)",
		"Clushbot/3.xx-Peleus (+http://www.clush.com/bot.html)",
		"COAST WebMaster Pro/4.x.x.xx (Windows NT)",
		"CoBITSProbe",
		"Cocoal.icio.us/1.0 (v36) (Mac OS X; http://www.scifihifi.com/cocoalicious)",
		"Cogentbot/1.X (+http://www.cogentsoftwaresolutions.com/bot.html)",
		"ColdFusion",
		"ColdFusion (BookmarkTracker.com)",
		"collage.cgi/1.xx",
		"combine/0.0",
		"Combine/2.0 http://combine.it.lth.se/",
		"Combine/3 http://combine.it.lth.se/",
		"Combine/x.0",
		"cometrics-bot, http://www.cometrics.de",
		"Commerce Browser Center",
		"complex_network_group/Nutch-0.9-dev (discovering the structure of the world-wide-web; http://cantor.ee.ucla.edu/~networks/crawl; user07@mail.example)",
		"Computer_and_Automation_Research_Institute_Crawler crawler@ilab.sztaki.hu",
		"Comrite/0.7.1 (Nutch; http://lucene.apache.org/nutch/bot.html; nutch-agent@lucene.apache.org)",
		"Contact",
		"ContactBot/0.2",
		"ContentSmartz",
		"contype",
		"Convera Internet Spider V6.x",
		"ConveraCrawler/0.2",
		"ConveraCrawler/0.9d (+http://www.authoritativeweb.com/crawl)",
		"ConveraMultiMediaCrawler/0.1 (+http://www.authoritativeweb.com/crawl)",
		"CoolBot",
		"Cooliris/1.5 CFNetwork/459 Darwin/10.0.0d3",
		"CoralWebPrx/0.1.1x (See http://coralcdn.org/)",
		"cosmos/0.8_(robot@xyleme.com)",
		"cosmos/0.9_(robot@xyleme.com)",				
		"CoteoNutchCrawler/Nutch-0.9 (instInfo [at] coteo [dot] com)",
		"CougarSearch/0.x (+http://www.cougarsearch.com/faq.shtml)",
		"Covac TexAs Arachbot",
		"CoverScout%203/3.0.1 CFNetwork/339.5 Darwin/9.5.0 (i386) (iMac5,1)",
		"Cowbot-0.1 (NHN Corp. / +82-2-3011-1954 / nhnbot@naver.com)",
		"Cowbot-0.1.x (NHN Corp. / +82-2-3011-1954 / nhnbot@naver.com)",
		"CrawlConvera0.1 (CrawlConvera@yahoo.com)",
		"Crawler",
		"Crawler (cometsearch@cometsystems.com)",
		"Crawler admin@crawler.de",
		"Crawler V 0.2.x admin@crawler.de",
		"crawler@alexa.com",
		"CrawlerBoy Pinpoint.com",
		"Crawllybot/0.1 (Crawllybot; +http://www.crawlly.com; crawler@crawlly.com)",
		"CreativeCommons/0.06-dev (Nutch; http://www.nutch.org/docs/en/bot.html; nutch-agent@lists.sourceforge.net)",
		"Cricket-A100/1.0 UP.Browser/6.3.0.7 (GUI) MMP/2.0",
		"CrocCrawler vx.3 [en] (http://www.croccrawler.com) (X11; I; Linux 2.0.44 i686)",				
		"csci_b659/0.13",
		"CSE HTML Validator Professional (http://www.htmlvalidator.com/)",
		"Cuam Ver0.050bx",
		"Cuasarbot/0.9b http://www.cuasar.com/spider_beta/ ",
		"curl/7.10.x (i386-redhat-linux-gnu) libcurl/7.10.x OpenSSL/0.9.7a ipv6 zlib/1.1.4",
		"curl/7.7.x (i386--freebsd4.3) libcurl 7.7.x (SSL 0.9.6) (ipv6 enabled)",
		"curl/7.8 (i686-pc-linux-gnu) libcurl 7.8 (OpenSSL 0.9.6)",
		"curl/7.9.x (win32) libcurl 7.9.x",
		"CurryGuide SiteScan 1.1",
		"Custo x.x (www.netwu.com)",
		"Custom Spider www.bisnisseek.com /1.0",
		"Cyberdog/2.0 (Macintosh; 68k)",
		"CyberPatrol SiteCat Webbot (http://www.cyberpatrol.com/cyberpatrolcrawler.asp)",
		"CyberSpyder Link Test/2.1.12 (user18@mail.example)",
		"CydralSpider/1.x (Cydral Web Image Search; http://www.cydral.com)",
		"CydralSpider/3.0 (Cydral Image Search; http://www.cydral.com)",
		"DA 3.5 (www.lidan.com)",
		"DA 4.0",
		"DA 4.0 (www.downloadaccelerator.com)",
		"DA 5.0",
		"DA 7.0",
		"DAP x.x",
		"Dart Communications PowerTCP",
		"DataCha0s/2.0",
		"DataCha0s/2.0",
		"DataFountains/DMOZ Downloader",
		"DataFountains/Dmoz Downloader (http://ivia.ucr.edu/useragents.shtml)",
		"DataFountains/DMOZ Feature Vector Corpus Creator (http://ivia.ucr.edu/useragents.shtml)",
		"DataparkSearch/4.47 (+http://dataparksearch.org/bot)",
		"DataparkSearch/4.xx (http://www.dataparksearch.org/)",
		"DataSpear/1.0 (Spider; http://www.dataspear.com/spider.html; spider@dataspear.com)",
		"DataSpearSpiderBot/0.2 (DataSpear Spider Bot; http://dssb.dataspear.com/bot.html; dssb@dataspear.com)",
		"DatenBot( http://www.sicher-durchs-netz.de/bot.html)",
		"DaviesBot/1.7 (www.wholeweb.net)",
		"daypopbot/0.x",
		"dbDig(http://www.prairielandconsulting.com)",
		"DBrowse 1.4b",
		"DBrowse 1.4d",
		"DC-Sakura/x.xx",
		"dCSbot/1.1",
		"DDD",
		"dds explorer v1.0 beta",
		"de.searchengine.comBot 1.2 (http://de.searchengine.com/spider)",
		"DeadLinkCheck/0.4.0 libwww-perl/5.xx",
		"Deep Link Calculator v1.0",
		"deepak-USC/ISI",
		"DeepIndex",
		"DeepIndex ( http://www.zetbot.com )",
		"DeepIndex (www.en.deepindex.com)",
		"DeepIndexer.ca",
		"del.icio.us-thumbnails/1.0 Mozilla/5.0 (compatible; Konqueror/3.4; FreeBSD) KHTML/3.4.2 (like Gecko)",
		"DeleGate/9.0.5-fix1",	
		"Demo Bot DOT 16b",
		"Demo Bot Z 16b",
		"Denmex websearch (http://search.denmex.com)",
		"Der gro\u00dfe BilderSauger 2.00u",
		"dev-spider2.searchpsider.com/1.3b",
		"DevComponents.com HtmlDocument Object",
		"DiaGem/1.1 (http://www.skyrocket.gr.jp/diagem.html)",
		"Diamond/x.0",
		"DiamondBot",
		"Digger/1.0 JDK/1.3.0rc3",
		"DigOut4U",
		"DIIbot/1.2",
		"Dillo/0.8.5-i18n-misc",
		"Dillo/0.x.x",
		"disastrous/1.0.5 (running with Python 2.5.1; http://www.personal.example/disastrous.html; user08@mail.example)",
		"DISCo Pump x.x",
		"disco/Nutch-0.9 (experimental crawler; www.discoveryengine.com; disco-crawl@discoveryengine.com)",
		"disco/Nutch-1.0-dev (experimental crawler; www.discoveryengine.com; disco-crawl@discoveryengine.com)",
		"DittoSpyder",
		"dlman",
		"dloader(NaverRobot)/1.0",
		"DNSRight.com WebBot Link Ckeck Tool. Report abuse to: dnsr@dnsright.com",
		"DoCoMo/1.0/Nxxxi/c10",
		"DoCoMo/1.0/Nxxxi/c10/TB",
		"DoCoMo/1.0/P502i/c10 (Google CHTML Proxy/1.0)",
		"DoCoMo/2.0 P900iV(c100;TB;W24H11) ",
		"DoCoMo/2.0 SH901iS(c100;TB;W24H12),gzip(gfe) (via translate.google.com)",
		"DoCoMo/2.0 SH902i (compatible; Y!J-SRD/1.0; http://help.yahoo.co.jp/help/jp/search/indexing/indexing-27.html)",				
		"DoCoMo/2.0/SO502i (compatible; Y!J-SRD/1.0; http://help.yahoo.co.jp/help/jp/search/indexing/indexing-27.html)",
		"DocZilla/1.0 (Windows; U; WinNT4.0; en-US; rv:1.0.0) Gecko/20020804",
		"dodgebot/experimental",
		"DonutP; Windows98SE",
		"Doubanbot/1.0 (bot@douban.com http://www.douban.com)",
		"Download Demon/3.x.x.x",
		"Download Druid 2.x",
		"Download Express 1.0",
		"Download Master",
		"Download Ninja 3.0",
		"Download Wonder",
		"Download-Tipp Linkcheck (http://download-tipp.de/)",
		"Download.exe(1.1) (+http://www.sql-und-xml.de/freeware-tools/)",
		"DownloadDirect.1.0",
		"Dr.Web (R) online scanner: http://online.drweb.com/",
		"Dragonfly File Reader",
		"Drecombot/1.0 (http://career.drecom.jp/bot.html)",
		"Drupal (+http://drupal.org/)",
		"DSurf15a 01",
		"DSurf15a 71",
		"DSurf15a 81",
		"DSurf15a VA",
		"DTAAgent",
		"dtSearchSpider",
		"Dual Proxy",
		"DuckDuckBot/1.0; (+http://duckduckgo.com/duckduckbot.html)",
		"Dumbot(version 0.1 beta - dumbfind.com)",
		"Dumbot(version 0.1 beta - http://www.dumbfind.com/dumbot.html)",
		"Dumbot(version 0.1 beta)",
		"e-sense 1.0 ea(www.vigiltech.com/esensedisclaim.html)",
		"e-SocietyRobot(http://people.example/~user17/es/)",
		"eApolloBot/2.0 (compatible; heritrix/2.0.0-SNAPSHOT-20071024.170148 +http://www.eapollo-opto.com)",				
		"EARTHCOM.instInfo/1.x [www.earthcom.instInfo]",
		"EARTHCOM.instInfo/1.xbeta [www.earthcom.instInfo]",
		"EasyDL/3.xx",
		"EasyDL/3.xx http://keywen.com/Encyclopedia/Bot",
		"EBrowse 1.4b",
		"eCatch/3.0",
		"EchO!/2.0",
		"Educate Search VxB",
		"egothor/3.0a (+http://www.xdefine.org/robot.html)",
		"EgotoBot/4.8 (+http://www.egoto.com/about.htm)",
		"ejupiter.com",
		"EldoS TimelyWeb/3.x",
		"elfbot/1.0 (+http://www.uchoose.de/crawler/elfbot/)",
		"ELI/20070402:2.0 (DAUM RSS Robot, Daum Communications Corp.; +http://ws.daum.net/aboutkr.html)",
		"ELinks (0.x.x; Linux 2.4.20 i586; 132x60)",
		"ELinks/0.x.x (textmode; NetBSD 1.6.2 sparc; 132x43)",
		"EmailSiphon",
		"EmailSpider",
		"EmailWolf 1.00",
		"EmeraldShield.com WebBot",
		"EmeraldShield.com WebBot (http://www.emeraldshield.com/webbot.aspx)",
		"EMPAS_ROBOT",
		"EnaBot/1.x (http://www.enaball.com/crawler.html)",
		"endo/1.0 (Mac OS X; ppc i386; http://kula.jp/endo)",
		"Enfish Tracker",
		"Enterprise_Search/1.0",
		"Enterprise_Search/1.0.xxx",
		"Enterprise_Search/1.00.xxx;MSSQL (http://www.innerprise.net/es-spider.asp)",
		"envolk/1.7 (+http://www.envolk.com/envolkspiderinfo.php)",
		"envolk[ITS]spider/1.6(+http://www.envolk.com/envolkspider.html)",
		"EroCrawler",
		"ES.NET_Crawler/2.0 (http://search.innerprise.net/)",
		"eseek-larbin_2.6.2 (crawler@exactseek.com)",
		"ESISmartSpider",
		"eStyleSearch 4 (compatible; MSIE 6.0; Windows NT 5.0)",
		"ESurf15a 15",
		"EuripBot/0.x (+http://www.eurip.com) GetFile",
		"EuripBot/0.x (+http://www.eurip.com) GetRobots",
		"EuripBot/0.x (+http://www.eurip.com) PreCheck",
		"Eurobot/1.0 (http://www.ayell.eu)",
		"EvaalSE - bot@evaal.com",
		"eventax/1.3 (eventax; http://www.eventax.de/; instInfo@eventax.de)",
		"Everest-Vulcan Inc./0.1 (R&D project; host=e-1-24; http://everest.vulcan.com/crawlerhelp)",
		"Everest-Vulcan Inc./0.1 (R&D project; http://everest.vulcan.com/crawlerhelp)",
		"Exabot-Images/1.0",
		"Exabot-Test/1.0",
		"Exabot/2.0",
		"Exabot/3.0",
		"ExactSearch",
		"ExactSeek Crawler/0.1",
		"exactseek-crawler-2.63 (crawler@exactseek.com)",
		"exactseek-pagereaper-2.63 (crawler@exactseek.com)",
		"exactseek.com",
		"Exalead NG/MimeLive Client (convert/http/0.120)",
		"Excalibur Internet Spider V6.5.4",
		"Execrawl/1.0 (Execrawl; http://www.execrawl.com/; bot@execrawl.com)",
		"exooba crawler/exooba crawler (crawler for exooba.com; http://www.exooba.com/; instInfo at exooba dot com)",
		"exooba/exooba crawler (exooba; exooba)",
		"ExperimentalHenrytheMiragoRobot",
		"Expired Domain Sleuth",
		"Express WebPictures (www.express-soft.com)",
		"ExtractorPro",
		"Extreme Picture Finder",
		"EyeCatcher (Download-tipp.de)/1.0",
		"Factbot 1.09 (see http://www.factbites.com/webmasters.php)",				
		"factbot : http://www.factbites.com/robots",				
		"FaEdit/2.0.x",
		"FairAd Client",
		"FANGCrawl/0.01",
		"FARK.com link verifier",
		"Fast Crawler Gold Edition",
		"FAST Enterprise Crawler 6 (Experimental)",
		"FAST Enterprise Crawler 6 / Scirus scirus-crawler@fast.no; http://www.scirus.com/srsapp/contactus/",
		"FAST Enterprise Crawler 6 used by Cobra Development (admin@fastsearch.com)",
		"FAST Enterprise Crawler 6 used by Comperio AS (sts@comperio.no)",
		"FAST Enterprise Crawler 6 used by FAST (FAST)",
		"FAST Enterprise Crawler 6 used by Pages Jaunes (user09@mail.example)",
		"FAST Enterprise Crawler 6 used by Sensis.com.au Web Crawler (search_comments\\at\\sensis\\dot\\com\\dot\\au)",			
		"FAST Enterprise Crawler 6 used by Singapore Press Holdings (crawler@sphsearch.sg)",				
		"FAST Enterprise Crawler 6 used by WWU (user10@mail.example)",				
		"FAST Enterprise Crawler/6 (www.fastsearch.com)",
		"FAST Enterprise Crawler/6.4 (helpdesk at fast.no)",
		"FAST FirstPage retriever (compatible; MSIE 5.5; Mozilla/4.0)",
		"FAST MetaWeb Crawler (helpdesk at fastsearch dot com)",
		"Fast PartnerSite Crawler",
		"FAST-WebCrawler/2.2.10 (Multimedia Search) (crawler@fast.no; http://www.fast.seq/faq/faqfastwebsearch/faqfastwebcrawler.html)",
		"FAST-WebCrawler/2.2.6 (crawler@fast.no; http://www.fast.seq/faq/faqfastwebsearch/faqfastwebcrawler.html)",
		"FAST-WebCrawler/2.2.7 (crawler@fast.no; http://www.fast.seq/faq/faqfastwebsearch/faqfastwebcrawler.html)http://www.fast.seq",
		"FAST-WebCrawler/2.2.8 (crawler@fast.no; http://www.fast.seq/faq/faqfastwebsearch/faqfastwebcrawler.html)http://www.fast.seq",
		"FAST-WebCrawler/3.2 test",
		"FAST-WebCrawler/3.3 (crawler@fast.no; http://fast.seq/support.php?c=faqs/crawler)",
		"FAST-WebCrawler/3.4/Nirvana (crawler@fast.no; http://fast.seq/support.php?c=faqs/crawler)",
		"FAST-WebCrawler/3.4/PartnerSite (crawler@fast.no; http://fast.seq/support.php?c=faqs/crawler)",
		"FAST-WebCrawler/3.5 (atw-crawler at fast dot no; http://fast.seq/support.php?c=faqs/crawler)",
		"FAST-WebCrawler/3.6 (atw-crawler at fast dot no; http://fast.seq/support/crawler.asp)",
		"FAST-WebCrawler/3.6/FirstPage (crawler@fast.no; http://fast.seq/support.php?c=faqs/crawler)",
		"FAST-WebCrawler/3.7 (atw-crawler at fast dot no; http://fast.seq/support/crawler.asp)",
		"FAST-WebCrawler/3.7/FirstPage (atw-crawler at fast dot no;http://fast.seq/support/crawler.asp)",
		"FAST-WebCrawler/3.8 (atw-crawler at fast dot no; http://fast.seq/support/crawler.asp)",
		"FAST-WebCrawler/3.8/Fresh (atw-crawler at fast dot no; http://fast.seq/support/crawler.asp)",
		"FAST-WebCrawler/3.x Multimedia",
		"FAST-WebCrawler/3.x Multimedia (mm dash crawler at fast dot no)",
		"fastbot crawler beta 2.0 (+http://www.fastbot.de)",
		"FastBug http://www.ay-up.com",
		"FastCrawler 3.0.1 (crawler@1klik.dk)",
		"FastSearch Web Crawler for Verizon SuperPages (user11@mail.example)",
		"Favcollector/2.0 (instInfo@favcollector.com http://www.favcollector.com/)",
		"FavIconizer",
		"favo.eu crawler/0.6 (http://www.favo.eu)",
		"FavOrg",
		"Favorites Checking (http://campulka.net)",
		"Favorites Sweeper v.2.03",
		"Faxobot/1.0",
		"FDM 1.x",
		"FDM 2.x",
		"Feed Seeker Bot (RSS Feed Seeker http://www.MyNewFavoriteThing.com/fsb.php)",
		"Feed24.com",
		"Feed::Find/0.0x",
		"Feedable/0.1 (compatible; MSIE 6.0; Windows NT 5.1)",
		"FeedChecker/0.01",
		"FeedDemon/2.7 (http://www.newsgator.com/; Microsoft Windows XP)",
		"Feedfetcher-Google-iGoogleGadgets; (+http://www.google.com/feedfetcher.html)",
		"Feedfetcher-Google; (+http://www.google.com/feedfetcher.html)",
		"FeedForAll rss2html.php v2",
		"FeedHub FeedDiscovery/1.0 (http://www.feedhub.com)",
		"FeedHub MetaDataFetcher/1.0 (http://www.feedhub.com)",
		"Feedjit Favicon Crawler 1.0",
		"Feedreader 3.xx (Powered by Newsbrain)",
		"Feedshow/x.0 (http://www.feedshow.com; 1 subscriber)",
		"FeedshowOnline (http://www.feedshow.com)",
		"FeedZcollector v1.x (Platinum) http://www.feeds4all.com/feedzcollector",
		"Felix - Mixcat Crawler (+http://mixcat.com)",
		"fetch libfetch/2.0",
		"FFC Trap Door Spider",
		"Filangy/0.01-beta (Filangy; http://www.nutch.org/docs/en/bot.html; filangy-agent@filangy.com)",
		"Filangy/1.0x (Filangy; http://www.filangy.com/filangyinfo.jsp?inc=robots.jsp; filangy-agent@filangy.com)",
		"Filangy/1.0x (Filangy; http://www.nutch.org/docs/en/bot.html; filangy-agent@filangy.com)",
		"fileboost.net/1.0 (+http://www.fileboost.net)",
		"FileHound x.x",
		"Filtrbox/1.0",
		"FindAnISP.com_ISP_Finder_v99a",
		"Findexa Crawler (http://www.findexa.no/gulesider/article26548.ece)",
		"findlinks/x.xxx (+http://wortschatz.uni-leipzig.de/findlinks/) ",
		"FineBot",
		"Finjan-prefetch",
		"Firefly/1.0",
		"Firefly/1.0 (compatible; Mozilla 4.0; MSIE 5.5)",
		"Firefox (user12@mail.example)",
		"Firefox_1.0.6 (user13@mail.example)",
		"FirstGov.gov Search - POC:firstgov.webmasters@gsa.gov",
		"firstsbot",
		"Flapbot/0.7.2 (Flaptor Crawler; http://www.flaptor.com; crawler at flaptor period com)",
		"FlashGet",
		"FLATARTS_FAVICO",
		"Flexum spider",
		"Flexum/2.0",
		"FlickBot 2.0 RPT-HTTPClient/0.3-3",
		"flunky",
		"fly/6.01 libwww/4.0D",
		"flyindex.net 1.0/http://www.flyindex.net",
		"FnooleBot/2.5.2 (+http://www.fnoole.com/addurl.html)",
		"FocusedSampler/1.0",
		"Folkd.com Spider/0.1 beta 1 (www.folkd.com)",
		"FollowSite Bot ( http://www.followsite.com/bot.html )",
		"FollowSite.com ( http://www.followsite.com/b.html )",
		"Fooky.com/ScorpionBot/ScoutOut; http://www.fooky.com/scorpionbots",
		"Francis/1.0 (francis@neomo.de http://www.neomo.de/)",
		"Franklin Locator 1.8",
		"free-downloads.net download-link validator /0.1",
		"FreeFind.com-SiteSearchEngine/1.0 (http://freefind.com; spiderinfo@freefind.com)",
		"Frelicbot/1.0 +http://www.frelic.com/",
		"FreshDownload/x.xx",
		"FreshNotes crawler< report problems to crawler-at-freshnotes-dot-com",
		"FSurf15a 01",
		"FTB-Bot http://www.findthebest.co.uk/",
		"Full Web Bot 0416B",
		"Full Web Bot 0516B",
		"Full Web Bot 2816B",
		"FuseBulb.Com",
		"FyberSpider (+http://www.fybersearch.com/fyberspider.php)",				
		"unknownght.com Web Server IIS vs Apache Survey. See Results at www.DNSRight.com?"	

	};
    
    public static String clobToString(Clob bigdata) throws SQLException, IOException {
        // Loads the whole CLOB into memory as one String, read through its character stream.
        StringBuffer result = new StringBuffer();
        Reader reader = bigdata.getCharacterStream();
        char[] buf = new char[1024];
        int readCnt = 0;
        // read returns up to 1024 chars per call and -1 at the end of the stream.
        while ((readCnt = reader.read(buf, 0, 1024)) != -1) {
            // Only readCnt chars are appended, because the last chunk is usually shorter than the
            // buffer.
            result.append(buf, 0, readCnt);
        }
        reader.close();

        return result.toString();
    }
    
    public static String fileExtChange(String fileName, String ext) {
        // The last dot marks the extension, so "a.tar.gz" with "zip" gives "a.tar.zip"; a dotfile
        // such as ".bashrc" becomes ".zip".
        int idx = fileName.lastIndexOf(".");
        // A name without a dot is returned unchanged rather than gaining an extension.
        if(idx == -1) {
            return fileName;
        }
        return fileName.substring(0, idx+1) + ext;
    }
    
    /*
     * delimeter로 나눈 각 항목을 keyValeDelimter 기준 key=value로 Map 생성
     */
    public static Map<String,String> getStringsKeyValueMap( String strings, String keyValeDelimter, String delimeter)
    {
    	 
		// Empty input, including the word "null", returns null, not an empty map.
		if(isEmpty(strings)){
			return null;
		}
    	// Guava's map splitter does not trim, so "a = 1" gives the key "a " and the value " 1"; a
    	// duplicate key or an entry without the key-value separator throws
    	// IllegalArgumentException, and the returned map is unmodifiable, keeping input order.
    	return Splitter.on(delimeter).withKeyValueSeparator(keyValeDelimter).split(strings);
    	
    
    }
    
    public static String excpetionToStacktraceString(Throwable e){
    	
    	// Prints the stack trace, with any chain of causes, into an in-memory writer and returns
    	// it as one string.
    	Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        return  writer.toString();
    }
    
    public static String toFirstUpperCase(String str, String delemeter){
    	
    	// The string is trimmed first and then split with delemeter as a regular expression.
    	String[] strArr = str.trim().split(delemeter);
    	StringBuilder sb = null;
    	for(String tmpStr :strArr){
    		if(sb == null){
    			sb = new StringBuilder();
    		}else{
    			// Words are always rejoined with one space, whatever the delimiter was:
    			// "hELLO_wORLD" with "_" gives "Hello World".
    			sb.append(" ");
    		}
    		// Only words longer than one char are recased; a single char such as "a" is kept as it
    		// is, in lowercase.
    		if(tmpStr.length() > 1){
    			String prefix = tmpStr.substring(0, 1).toUpperCase();
        		String postfix = tmpStr.substring(1).toLowerCase();
            	sb.append(prefix).append(postfix);
    		}else{
    			sb.append(tmpStr);
    		}
    	
    	}
    	return sb.toString();
    	
    }
    
    public static String toFirstUpperCase2(String str, String delemeter){
  
    	// Same words, wrapped in double quotes: "\"Hello World\"".
    	return wrap(toFirstUpperCase(str, delemeter));
    
    }

    
    public static String wrap(String str){
    	
    	// String concatenation makes a null argument the quoted text "null".
    	return "\"" + str+ "\"";
    }
    
    public static List<String> getSplit(String data, String delimeter, int limit){
    	
    	// A positive limit caps the number of pieces and the last piece holds the rest: "a, b, c"
    	// with limit 2 gives ["a", "b, c"]; zero or a negative limit means no cap. Every piece is
    	// trimmed either way.
    	return (limit > 0) ? Splitter.on(delimeter).trimResults().limit(limit).splitToList(data) :
    		Splitter.on(delimeter).trimResults().splitToList(data);
    }
    
    public static String getFiterAfterString(List<List<String>> lists, String defv){

    	// Any string that contains one of these three substrings anywhere is dropped.
    	List<String> filter = Arrays.asList("Unknown", "Google Proxy", "Lotte card");

    	// Flattens the inner lists, filters, then keeps the first copy of each value in order of
    	// first appearance.
    	List<String> result = lists.stream()
    			.flatMap(d -> d.stream())
    			.filter(d -> !filter.stream().anyMatch(f -> d.contains(f)))
				.distinct()
    			.collect(Collectors.toList());
    	
    	// When every value was filtered out, defv alone becomes the result.
    	if(result.size() == 0){
    		result.add(defv);
    	}
    	
    	// Joined with commas and no spaces.
    	return result.stream().collect(Collectors.joining(","));
    	
    }
    //GenSeq 숫자 -> 알파벳 1글자 + 숫자 3자리 형태
    public static String getDBNameSeqGen(long r){
    	// The low three decimal digits become a zero-padded number and the thousands count picks a
    	// char starting at code 68: 1234 gives "E234" and 5 gives "D005".
    	int EndNum = (int) (r % 1000);
    	char Start = (char)(r / 1000 +  68);
    	return Start+String.format("%03d",EndNum);
    }
    public static void main(String[] args){
    	// Prints "sample1,sample2": the three filtered entries are dropped and the second
    	// "sample1" is removed as a duplicate.
    	System.out.println(getFiterAfterString(Arrays.asList(Arrays.asList("sample1","sample2","sample1","Unknown","Google Proxy sample2","Lotte card-sample3")),"Unkown"));
    }
    
    public static String getNameSeqGen(long r){
    	// Same scheme from code 65: 1234 gives "B234" and 5 gives "A005"; only r up to 25999 stays
    	// within uppercase letters, since 26000 gives char 91.
    	int EndNum = (int) (r % 1000);
    	char Start = (char)(r / 1000 +  65);
    	return Start+String.format("%03d",EndNum);
    }
    
    public static String randomString(){
    		// A new Random for each call, so successive results are not tied to one shared seed.
    		Random rnd = new Random();
    		StringBuffer buf =new StringBuffer();
    		for(int i =0;i<4;i++){
    		    // Each of the four chars is a lowercase letter or a digit, picked with equal odds:
    		    // a possible result is "a7k2".
    		    if(rnd.nextBoolean()){
    		        // nextInt(26) plus 97 lands in "a" to "z".
    		        buf.append((char)((int)(rnd.nextInt(26))+97));
    		    }else{
    		        // Appends the int itself, which writes one decimal digit 0 to 9.
    		        buf.append((rnd.nextInt(10))); 
    		    }
    		}
    		return buf.toString();
    }
    
    public static String nullToUnknown(String str){
    	// Null and "" give "Unknown"; whitespace-only text and "null" are returned as they are,
    	// unlike isEmpty.
    	if(Strings.nullToEmpty(str).isEmpty())
    		return "Unknown";
    	return str;
    }
    public static boolean stringToBoolean(String str){
    	// Exact, case-sensitive match on "Y", unlike isYN; "y" is false and a null argument throws
    	// NullPointerException.
    	if(str.equals("Y"))
    		return true;
    	return false;
    }
}
