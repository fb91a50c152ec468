package com.quavilix.common.util;

import com.dallelor.format.xml.DallelorGridXML;
import com.dallelor.format.xml.GridRowXML;
import com.google.common.base.Strings;
import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.stream.IntStream;

import org.apache.log4j.Logger;

public class Util {

    static Logger logger = Logger.getLogger(Util.class);

    public static void copyFile(String sourceByFullname, String targetByFullname) throws Exception {
        File source = new File(sourceByFullname);
        File target = new File(targetByFullname);

        int length = 0;
        byte[] size = new byte[1024 * 4];
        BufferedInputStream input = new BufferedInputStream(new FileInputStream(source));
        BufferedOutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(target));
            while ((length = input.read(size)) != -1) {
                output.write(size, 0, length);
            }
        } finally {
            try {
                if (input != null) input.close();
            } finally {
                if (output != null) output.close();
            }
        }
    }


    public static boolean checkDir(String path, String msg, boolean create) {
        try {
            if (new File(path).exists()) {
                return true;
            } else {

                if (create) {
                    Files.createParentDirs(new File(path));
                    if (!new File(path).mkdir() && !new File(path).isDirectory()) {
                        return false;
                    }
                    logger.info("create directory : " + path);
                    return true;
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 주어진 Hexa Color 값을 밝기 factor 만큼 더 밝게한다.
     *
     * @param hexaColor  변경을 적용할 Hexa Color
     * @param brghtLevel 밝기의 정도
     * @return 주어진 Hexa color 값을 밝기 factor 만큼 더 밝게한 값
     */

    public static String getBrighter(String hexaColor, int brghtLevel) {
        if (brghtLevel == 0) return hexaColor;

        int r = 0x00;
        int g = 0x00;
        int b = 0x00;
        String sRed = "";
        String sGreen = "";
        String sBlue = "";
        if (hexaColor.startsWith("#")) {
            r = (Integer.decode("0x" + hexaColor.substring(1, 3))).intValue();
            g = (Integer.decode("0x" + hexaColor.substring(3, 5))).intValue();
            b = (Integer.decode("0x" + hexaColor.substring(5, 7))).intValue();

            r = 255 - (255 - r) / brghtLevel;
            g = 255 - (255 - g) / brghtLevel;
            b = 255 - (255 - b) / brghtLevel;

            sRed = Integer.toHexString(r);
            sRed = (sRed.length() == 1) ? "0" + sRed : sRed;
            sGreen = Integer.toHexString(g);
            sGreen = (sGreen.length() == 1) ? "0" + sGreen : sGreen;
            sBlue = Integer.toHexString(b);
            sBlue = (sBlue.length() == 1) ? "0" + sBlue : sBlue;

            String result = "#" + sRed + sGreen + sBlue;

            return result;
        } else {
            return hexaColor;
        }
    }

    public static boolean isNumber(String num) {
        try {
            Double.parseDouble(num.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * URL decode후 html entity(&gt;, &lt;, &amp;)를 원래 문자로 되돌린다.
     *
     * @param str @return String
     */
    public static String decode(String str) {
        if (str == null) {
            return str;
        }
        try {
            str = URLDecoder.decode(str, "utf-8");
            str = replace(str, "&gt;", ">");
            str = replace(str, "&lt;", "<");
            str = replace(str, "&amp;", "&");
        } catch (java.io.UnsupportedEncodingException e) {
            logger.error(e.getMessage(), e);
        }
        return str;
    }

    /**
     * 주어진 Calendar가 속한 월의 마지막날을 알려준다.
     * @param calendar Date문자열로 부터 변환된 Calendar
     */
    public static int getEndDayOfMonth(Calendar calendar) {
        int endDay = 0;
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int daysToAdd = 28 - today;

        calendar.add(Calendar.DATE, daysToAdd);

        do {
            endDay = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.add(Calendar.DATE, 1);
        } while (calendar.get(Calendar.MONTH) == month);

        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DATE, today);

        return endDay;
    }

    /**
     * 주어진 문자열의 날짜가 주말(토, 일)인지를 판단한다.
     * @param String 판단할 날짜
     */
    public static boolean isHoliday(String date) throws Exception {
        Calendar calendar = getCalendarWithGivenString(date, 0);

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
            return true;
        }
        return false;
    }

    /**
     * 주어진 문자열로부터 Calendar를 얻는다.
     * @param String 판단할 날짜
     * @param Integer Date를 변경시킬 값.
     */
    public static Calendar getCalendarWithGivenString(String date, int dayOffset) {
        String digits = Util.removeString(date, ".");

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(digits.substring(0, 4)));
        calendar.set(Calendar.MONTH, Integer.parseInt(digits.substring(4, 6)) - 1);
        calendar.set(Calendar.DATE, Integer.parseInt(digits.substring(6, 8)) + dayOffset);

        return calendar;
    }

    /**
     * 주어진 문자열 내의 지정된 문자열 삭제
     * @param s 대상문자열, c 삭제문자열
     * @return 결과값
     */
    public static String removeString(String s, String c) {
        if (s == null) {
            return "";
        }
        if (c == null || c.length() == 0) {
            return s;
        }
        return replace(s, c, "");
    }

    public static String replace(
            String strTarget,
            String strSearch1, String strReplace1,
            String strSearch2, String strReplace2,
            String strSearch3, String strReplace3) {
        String strTmp = replace(strTarget, strSearch1, strReplace1);
        strTmp = replace(strTmp, strSearch2, strReplace2);
        return replace(strTmp, strSearch3, strReplace3);
    }

    public static String replace(
            String strTarget,
            String strSearch1, String strReplace1,
            String strSearch2, String strReplace2) {
        String strTmp = replace(strTarget, strSearch1, strReplace1);
        return replace(strTmp, strSearch2, strReplace2);
    }

    public static String replace(String strTarget, String strSearch, String strReplace) {
        String strCheck = new String(strTarget);
        int begin, end;
        StringBuffer strBuf = new StringBuffer();
        while (strCheck.length() != 0) {
            begin = strCheck.indexOf(strSearch);
            if (begin == -1) {
                strBuf.append(strCheck);
                break;
            } else {
                end = begin + strSearch.length();
                strBuf.append(strCheck.substring(0, begin));
                strBuf.append(strReplace);
                strCheck = strCheck.substring(end);
            }
        }
        return new String(strBuf);
    }


    public static String replace(String strTarget, String strSearch, ArrayList<String> alStrReplace) {
        if (strTarget == null) return "";
        String strCheck = new String(strTarget);
        int begin, end;
        int cnt = 0;
        StringBuffer strBuf = new StringBuffer();
        try {
            while (strCheck.length() != 0) {
                begin = strCheck.indexOf(strSearch);
                if (begin == -1) {
                    strBuf.append(strCheck);
                    break;
                } else {
                    end = begin + strSearch.length();
                    strBuf.append(strCheck.substring(0, begin));
                    if (alStrReplace.size() > cnt) {
                        strBuf.append(alStrReplace.get(cnt));
                        cnt++;
                    }
                    strCheck = strCheck.substring(end);
                }
            }
        } catch (Exception e) {
            logger.warn(e.getMessage());
        }
        return new String(strBuf);
    }

    /**
     * 주어진 년도와 월을 이용해 그달의 마지막 일을 구한다.
     *
     * @param YYYYMM @return String 해당 월의 마지막일
     */
    static public String getLastDay(String yyyymm) {
        String lastmonthDay = "-1";

        String mm = yyyymm.substring(4, 6);
        int year = Integer.parseInt(yyyymm.substring(0, 4));

        try {

            // 1,3,5,7,8,10,12 + 4,6,9,11 + 2월일때
            if (mm.equals("01") || mm.equals("03") || mm.equals("05") || mm.equals("07") || mm.equals("08") || mm.equals("10") || mm.equals("12"))
                lastmonthDay = "31";
            else if (mm.equals("04") || mm.equals("06") || mm.equals("09") || mm.equals("11"))
                lastmonthDay = "30";
            else if (mm.equals("02")) {
                if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0))
                    lastmonthDay = "29";
                else lastmonthDay = "28";
            } /* if */


        } catch (Exception e) {
            //do Nothing
        }

        return lastmonthDay;
    } // getLastDay()

    /**
     * 주어진 시각(ms)이 속한 달의 마지막 일을 구한다.
     *
     * @param time @return int 해당 월의 마지막일
     */
    static public int getLastDay(long time) {

        Date date = (new Date(time));

        int yyyy = date.getYear() + 1900;
        int mm = date.getMonth() + 1;

        return getLastDay(yyyy, mm);
    }

    static public int getLastDay(int yyyy, int mm) {
        int lastmonthDay = -1;

        try {

            // 1,3,5,7,8,10,12 + 4,6,9,11 + 2월일때
            if (mm == 1 || mm == 3 || mm == 5 || mm == 7 || mm == 8 || mm == 10 || mm == 12)
                lastmonthDay = 31;
            else if (mm == 4 || mm == 6 || mm == 9 || mm == 11)
                lastmonthDay = 30;
            else if (mm == 2) {
                if (yyyy % 4 == 0 && (yyyy % 100 != 0 || yyyy % 400 == 0))
                    lastmonthDay = 29;
                else lastmonthDay = 28;
            } /* if */


        } catch (Exception e) {
            //do Nothing
        }

        return lastmonthDay;
    } // getLastDay()

    public static int convertInt(String param, int defaultVal) {

        try {
            if (param == null || param.length() == 0) return defaultVal;

            int parsedVal = defaultVal;

            try {
                parsedVal = Integer.parseInt(param);
            } catch (Exception e) {

            }
            return parsedVal;

        } catch (Exception e) {
            return defaultVal;
        }

    }

    public static long convertLong(String param, long defaultVal) {

        try {
            if (param == null || param.length() == 0) return defaultVal;
            long parsedVal = defaultVal;

            try {
                parsedVal = Long.parseLong(param);
            } catch (Exception e) {

            }
            return parsedVal;

        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * 주어진 문자를 return한다. 주어진 문자가 NULL이거나 빈 문자열일경우 defaultVal를 return 한다.
     *
     * @param param @return String (result)
     */
    public static String convertString(String param, String defaultVal) {
        if (param == null || param.length() == 0) return defaultVal;
        return param;
    } //convertString


    /**
     * OriFormat 형식의 날짜 문자열을
     * inFormat 형식으로 변경한다
     */
    public static String convertExtDate(String inDate,
                                        String OriFormat,
                                        String inFormat) {
        SimpleDateFormat parser = new SimpleDateFormat(OriFormat);
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat df = new SimpleDateFormat(inFormat);

        Date parsed = parser.parse(inDate, pos);
        if (parsed == null) {
            return null;
        }
        return df.format(parsed);
    } //convertExtDate


    public static long convertDateStringToTime(String dateString, boolean bFromTime) {

        if (dateString == null || dateString.equals("")) return 0;
        int dateLength = dateString.length();
        if (dateLength < 4) return 0;
        int year = 0, month = -1, day = -1, hour = -1, min = -1, sec = -1;

        switch (dateLength) {
            case 14:
                sec = Integer.parseInt(dateString.substring(12, 14));
            case 12:
                min = Integer.parseInt(dateString.substring(10, 12));
            case 10:
                hour = Integer.parseInt(dateString.substring(8, 10));
            case 8:
                day = Integer.parseInt(dateString.substring(6, 8));
            case 6:
                month = Integer.parseInt(dateString.substring(4, 6));
            case 4:
                year = Integer.parseInt(dateString.substring(0, 4));
        }
        // 입력되지 않은 자리수는 시작(bFromTime) 또는 끝 기준의 기본값으로 채운다.
        if (bFromTime) {
            if (month == -1) month = 1;
            if (day == -1) day = 1;
            if (hour == -1) hour = 0;
            if (min == -1) min = 0;
            if (sec == -1) sec = 0;
        } else {
            if (month == -1) month = 12;
            if (day == -1) day = Util.getLastDay(year, month);
            if (hour == -1) hour = 23;
            if (min == -1) min = 59;
            if (sec == -1) sec = 59;
        }

        java.util.Date date = new java.util.Date(year - 1900, month - 1, day, hour, min, sec);
        return date.getTime();
    }

    /**
     * 파라미터는 token 으로 구분되어진 스트링 데이터와 토큰을 전달받아 그 문자열을 토큰을 기준으로 나누어 Array List 에 넣은다음 리턴한다.
     *
     * @param str,token @return ArrayList
     */
    public static ArrayList<String> getTokenValues(String str, String token) {
        ArrayList<String> al = new ArrayList<String>();
        String newStr = str;
        int idxStart = -1;
        while (true) {
            idxStart = newStr.indexOf(token);
            if (idxStart > -1) {
                al.add(newStr.substring(0, idxStart));
                newStr = newStr.substring(idxStart + token.length());
            } else {
                al.add(newStr);
                break;
            }
        }
        return al;
    }

    //change datatype to xml with resultSet
    public static StringBuffer makeXMLData2(ResultSet rs) {
        // 리턴 값을 만들기 위한 변수
        StringBuffer sb = new StringBuffer();
        StringBuffer sbFilter = new StringBuffer();
        String strAlign;
        String strType;
        String strSort;
        String strLeft;
        String strRight;
        int colWidth;
        int nRow;
        try {
            // -- ResultSet관련 필요한 정보 구하기
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 0;

            sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            sb.append("<rows>\n<head>\n");
            for (int i = 1; i <= nCol; i++) {
                colWidth = rsmd.getColumnDisplaySize(i);
                if (nCol == 1) {
                    // colum수가 1일때 fix
                    colWidth = 600;
                } else if (nCol < 5) {
                    if (colWidth < 20) colWidth = 80;
                    else if (colWidth < 100) colWidth = 200;
                    else colWidth = 250;
                } else if (nCol < 10) {
                    if (colWidth < 20) colWidth = 60;
                    else if (colWidth < 100) colWidth = 150;
                    else colWidth = 200;
                } else {
                    if (colWidth < 20) colWidth = 50;
                    else if (colWidth < 100) colWidth = 100;
                    else colWidth = 150;
                }
                if (i > 1) {
                    sbFilter.append(",");
                }

                strAlign = "right";
                strLeft = "left";
                strRight = "right";

                switch (rsmd.getColumnType(i)) {
                    case 2:
                        // NUMBER Type
                        strAlign = strRight;
                        strSort = "int";
                        strType = "ron";
                        sbFilter.append("#numeric_filter");
                        colWidth = 80;
                        break;

                    default:
                        strAlign = strLeft;
                        strSort = "str";
                        strType = "rotxt";
                        sbFilter.append("#text_filter");
                        break;
                }
                sb.append("<column id=\"" + rsmd.getColumnName(i).replace('_', ' ') + "\" type=\"" + strType + "\" width=\"" + colWidth + "\" align=\"" + strAlign + "\" sort=\"" + strSort + "\" >" + rsmd.getColumnName(i).replace('_', ' ') + "</column>\n");
            }
            sb.append("<afterInit>\n");
            sb.append("   <call command=\"attachHeader\">\n");
            sb.append("       <param>" + sbFilter.toString() + "</param>\n");
            sb.append("    </call>\n");
            sb.append("</afterInit> \n");
            sb.append("</head>");
            String cellValue;
            while (rs.next()) {
                sb.append("<row id=\"" + (nRow) + "\">\n");
                for (int i = 1; i <= nCol; i++) {
                    cellValue = rs.getString(i);
                    if (cellValue == null) {
                        cellValue = "";
                    }
                    cellValue = cellValue.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;").replaceAll("\u0000", "");
                    sb.append("<cell>" + cellValue + "</cell>\n");
                }
                sb.append("</row>\n");
                nRow++;
            }
            sb.append("</rows>\n");

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }
        return sb;

    }

    public static StringBuffer makeXMLDataTransform2(ResultSet rs) {
        // 리턴 값을 만들기 위한 변수
        StringBuffer sb = new StringBuffer();
        StringBuffer sbFilter = new StringBuffer();
        int nRow;
        try {
            // -- ResultSet관련 필요한 정보 구하기
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 0;

            sb.append("<?xml version=\"1.0\" ?>\n");
            sb.append("<rows>\n<head>\n");

            sb.append("<column id=\"item\" type=\"rotxt\" width=\"200\" align=\"left\" sort=\"str\">Item</column>\n");
            sb.append("<column id=\"values\"  type=\"rotxt\" width=\"*\" align=\"left\" sort=\"str\">Value</column>\n");

            sb.append("<afterInit>\n");
            sb.append("   <call command=\"attachHeader\">\n");
            sb.append("       <param>#text_filter,#text_filter</param>\n");
            sb.append("    </call>\n");
            sb.append("</afterInit> \n");
            sb.append("</head>");
            String cellValue;
            if (rs.next()) {
                for (int i = 1; i <= nCol; i++) {
                    sb.append("<row id=\"" + i + "\">\n");
                    cellValue = rs.getString(i);
                    if (cellValue == null) {
                        cellValue = "";
                    }
                    cellValue = cellValue.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;").replace("\u0000", "");
                    sb.append("<cell>" + rsmd.getColumnName(i) + "</cell>\n");
                    sb.append("<cell>" + cellValue + "</cell>\n");
                    sb.append("</row>\n");
                    nRow++;
                }

            }
            sb.append("</rows>\n");

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }
        return sb;

    }


    public static StringBuffer makeXMLDataTreeGrid_old(ResultSet rs) {

        StringBuffer sb = new StringBuffer();

        int nRow;

        try {
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 1;

            int curLevel = 0;
            int befLevel = 0;

            int nRowTagOpen = 0;

            sb.append("<?xml version=\"1.0\" ?>\n");
            sb.append("<rows><head>");

            String strAlign;
            String strType;
            String strSort;
            for (int i = 2; i <= nCol; i++) {
                switch (rsmd.getColumnType(i)) {
                    case 2:
                        // NUMBER Type
                        strAlign = "right";
                        strSort = "int";
                        strType = "ron";
                        break;

                    default:
                        strAlign = "left";
                        strSort = "str";
                        strType = "rotxt";
                        break;
                }

                // 첫번째 column은 tree인데...
                if (i == 2) {
                    strAlign = "left";
                    strSort = "str";
                    strType = "tree";
                }

                sb.append("<column id=\"" + rsmd.getColumnName(i).replace('_', ' ') + "\" type=\"" + strType + "\" width=\"100\" align=\"" + strAlign + "\" sort=\"" + strSort + "\" >" + rsmd.getColumnName(i).replace('_', ' ') + "</column>\n");
            }
            sb.append("</head>\n");


            nRowTagOpen++; // for root


            String cellValue;
            String imgString;
            while (rs.next()) {
                curLevel = rs.getInt("LVL");

                if (befLevel >= curLevel) {
                    // 전 level보다 크거나 같으면 전 level - 현재 level 만큼의 </row>를 붙인다.
                    for (int i = 1; i <= (befLevel - curLevel + 1); i++) {
                        sb.append("</row>\n");
                        nRowTagOpen--;
                    }
                }

                sb.append("<row open=\"1\" id=\"" + nRow + "\" im0=\"space.gif\">\n");
                nRowTagOpen++;

                for (int i = 2; i <= nCol; i++) {
                    imgString = "";
                    cellValue = rs.getString(i);
                    if (cellValue == null) {
                        cellValue = "";
                    }
                    if (i == 2) {
                        imgString = " image=\"space.gif\"";
                    }
                    cellValue = cellValue.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;");
                    sb.append("<cell" + imgString + ">" + cellValue
                            + "</cell>\n");
                }


                // row close tag 없이 계속 row를 만들어 나가고
                // level에 따라서 it close tag </row>를 붙이는 소스이다.
                befLevel = curLevel;

                nRow++;
            }

            for (int i = 1; i <= (nRowTagOpen - 1); i++) {
                sb.append("</row>\n");
            }

            sb.append("</rows>\n");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }
        return sb;
    }

    public static boolean validAppInfo(String appInfo) {

        String appInfo0 = null;
        int appInfoLen = -1;

        if (appInfo == null || appInfo.equals("")) {
            return false;
        }
        try {
            StringTokenizer st = new StringTokenizer(appInfo, "-");
            if (st.countTokens() != 2) {
                return false;
            }

            appInfo0 = st.nextToken();
            appInfoLen = Integer.parseInt(st.nextToken());

            if (appInfo0.length() == appInfoLen) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static StringBuffer makeXMLDataTreeGrid(ResultSet rs) {

        StringBuffer sb = new StringBuffer();

        int nRow;

        try {
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 1;

            int curLevel = 0;
            int befLevel = 0;

            int nRowTagOpen = 0;

            sb.append("<?xml version=\"1.0\" ?>\n");
            sb.append("<rows><head>");


            sb.append("</head>\n");


            nRowTagOpen++; // for root


            String cellValue;
            String imgString;
            while (rs.next()) {
                curLevel = rs.getInt("LVL");

                if (befLevel >= curLevel) {
                    // 전 level보다 크거나 같으면 전 level - 현재 level 만큼의 </row>를 붙인다.
                    for (int i = 1; i <= (befLevel - curLevel + 1); i++) {
                        sb.append("</row>\n");
                        nRowTagOpen--;
                    }
                }

                sb.append("<row open=\"1\" id=\"" + nRow + "\" im0=\"space.gif\">\n");
                nRowTagOpen++;

                for (int i = 2; i <= nCol; i++) {
                    imgString = "";
                    cellValue = rs.getString(i);
                    if (cellValue == null) {
                        cellValue = "";
                    }
                    if (i == 2) {
                        imgString = " image=\"space.gif\"";
                    }
                    cellValue = cellValue.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;");
                    sb.append("<cell" + imgString + ">" + cellValue
                            + "</cell>\n");
                }


                // row close tag 없이 계속 row를 만들어 나가고
                // level에 따라서 it close tag </row>를 붙이는 소스이다.
                befLevel = curLevel;

                nRow++;
            }

            for (int i = 1; i <= (nRowTagOpen - 1); i++) {
                sb.append("</row>\n");
            }

            sb.append("</rows>\n");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }
        return sb;
    }


    //change datatype to xml with resultSet
    public static StringBuffer makeXMLDataTransform(ResultSet rs) {
        // 리턴 값을 만들기 위한 변수
        StringBuffer sb = new StringBuffer();

        int nRow;
        try {
            // -- ResultSet관련 필요한 정보 구하기
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 0;

            sb.append("<?xml version=\"1.0\" ?>\n");
            sb.append("<rows><head>");

            sb.append("</head>");
            String cellValue;
            if (rs.next()) {
                for (int i = 1; i <= nCol; i++) {
                    sb.append("<row id=\"" + i + "\">\n");
                    cellValue = rs.getString(i);
                    if (cellValue == null) {
                        cellValue = "";
                    }
                    cellValue = cellValue.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;");
                    sb.append("<cell>" + rsmd.getColumnName(i) + "</cell>\n");
                    sb.append("<cell>" + cellValue + "</cell>\n");
                    i++;

                    if (i <= nCol) {
                        cellValue = rs.getString(i);
                        if (cellValue == null) {
                            cellValue = "";
                        }
                        cellValue = cellValue.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;");
                        sb.append("<cell>" + rsmd.getColumnName(i) + "</cell>\n");
                        sb.append("<cell>" + cellValue + "</cell>\n");
                    } else {
                        sb.append("<cell></cell>\n");
                        sb.append("<cell></cell>\n");
                    }
                    i++;
                    if (i <= nCol) {
                        cellValue = rs.getString(i);
                        if (cellValue == null) {
                            cellValue = "";
                        }
                        cellValue = cellValue.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;");
                        sb.append("<cell>" + rsmd.getColumnName(i) + "</cell>\n");
                        sb.append("<cell>" + cellValue + "</cell>\n");
                    } else {
                        sb.append("<cell></cell>\n");
                        sb.append("<cell></cell>\n");
                    }
                    sb.append("</row>\n");
                    nRow++;
                }
            } else {
                sb.append("<row id=\"" + 1 + "\">\n");
                sb.append("<cell>not found session</cell>\n");
                sb.append("</row>");
            }
            sb.append("</rows>\n");

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }
        return sb;
    }

    public static StringBuffer makeTreeXMLData(ResultSet rs, String parentId,
                                               String userDataName1, String userDataValue1, String userDataName2, String userDataValue2) {
        // 리턴 값을 만들기 위한 변수
        StringBuffer sb = new StringBuffer();

        int nRow;
        try {
            // -- ResultSet관련 필요한 정보 구하기
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 0;

            sb.append("<?xml version=\"1.0\" ?>\n");
            if (parentId != null) {
                sb.append("<rows parent=\"" + escapeXml(parentId) + "\">");
            } else {
                sb.append("<rows>");
            }

            String cellValue;
            while (rs.next()) {
                if (userDataName1 != null) {
                    sb.append("<row id=\"" + escapeXml(parentId) + "." + escapeXml(rs.getString(1)) + "\" xmlkids=\"1\" call=\"1\">\n");
                } else {
                    sb.append("<row id=\"" + escapeXml(parentId) + "." + escapeXml(rs.getString(1)) + "\" >\n");
                }
                if (userDataName1 != null) {
                    sb.append("<userdata name=\"" + userDataName1 + "\">" + userDataValue1 + "</userdata>\n");
                }
                if (userDataName2 != null) {
                    sb.append("<userdata name=\"" + userDataName2 + "\">" + userDataValue2 + "</userdata>\n");
                }

                for (int i = 1; i <= nCol; i++) {
                    cellValue = rs.getString(i);
                    if (cellValue == null) {
                        cellValue = "";
                    }
                    cellValue = cellValue.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;");
                    sb.append("<cell image=\"folder.gif\"> " + cellValue + "</cell>\n");
                }
                sb.append("</row>\n");
                nRow++;
            }
            sb.append("</rows>\n");

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }
        return sb;
    }


    //change datatype to xml with resultSet
    public static StringBuffer makeXMLData3(ResultSet rs) {
        // 리턴 값을 만들기 위한 변수
        StringBuffer sb = new StringBuffer();

        int nRow;
        try {
            // -- ResultSet관련 필요한 정보 구하기
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 0;

            sb.append("<?xml version=\"1.0\" ?>\n");
            sb.append("<rows><head>");

            sb.append("</head>");
            String cellValue;
            int colType = 0;
            while (rs.next()) {
                sb.append("<row id=\"" + (nRow + 1) + "\">\n");
                for (int i = 1; i <= nCol; i++) {
                    colType = rsmd.getColumnType(i);

                    cellValue = rs.getString(i);
                    if (cellValue == null) {
                        cellValue = "";
                    }
                    cellValue = cellValue.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;");
                    if (colType == java.sql.Types.CLOB) {
                        sb.append("<cell>" + cellValue + "</cell>\n");
                    } else {
                        sb.append("<cell>" + cellValue + "</cell>\n");
                    }
                }
                sb.append("</row>\n");
                nRow++;
            }
            sb.append("</rows>\n");

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }
        return sb;
    }

    public static StringBuffer makeXMLData(ResultSet rs) throws SQLException {
        // -- ResultSet관련 필요한 정보 구하기
        ResultSetMetaData rsmd = rs.getMetaData();
        int nCol = rsmd.getColumnCount();
        int nRow = 0;

        DallelorGridXML xml = new DallelorGridXML();
        while (rs.next()) {
            nRow++;

            GridRowXML row = new GridRowXML();
            row.setId(nRow);
            IntStream.rangeClosed(1, nCol)
                    .mapToObj(col -> {
                        try {
                            return Strings.nullToEmpty(rs.getString(col));
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        return "";
                    })
                    .filter(Objects::nonNull)
                    .forEach(row::addCell);

            xml.addRow(row);
        }

        return new StringBuffer().append(xml.toString());
    }

    //change datatype to xml with resultSet
    public static StringBuffer makeXMLChartData(ResultSet rs) {
        // 리턴 값을 만들기 위한 변수
        StringBuffer sb = new StringBuffer();

        int nRow;
        try {
            // -- ResultSet관련 필요한 정보 구하기
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 0;

            sb.append("<?xml version=\"1.0\" ?>\n");
            sb.append("<item><head>");

            sb.append("</head>");

            while (rs.next()) {

                nRow++;
                sb.append("<item id=\"" + nRow + "\">\n");
                sb.append("<dateLong>" + rs.getString("EVENT_DT") + "</dateLong>\n");
                sb.append("<date>" + rs.getString("EVENT_DT").substring(4) + "</date>\n");
                sb.append("<tot>" + rs.getString("DAY_TOT") + "</tot>\n");
                sb.append("</item>\n");
            }
            sb.append("</item>\n");

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }
        return sb;
    }

    //change datatype to xml with resultSet
    public static StringBuffer makeXMLChartDetailData(ResultSet rs) {
        // 리턴 값을 만들기 위한 변수
        StringBuffer sb = new StringBuffer();

        int nRow;
        try {
            // -- ResultSet관련 필요한 정보 구하기
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 0;

            sb.append("<?xml version=\"1.0\" ?>\n");
            sb.append("<item><head>");

            sb.append("</head>");


            while (rs.next()) {

                nRow++;
                for (int i = 1; i <= nCol; i++) {
                    if (i < 2) {
                        continue;
                    }
                    if (i > 25) {
                        continue;
                    }
                    sb.append("<item id=\"" + (i - 2) + "\">\n");
                    sb.append("<date>" + rs.getString("EVENT_DT") + "</date>\n");
                    sb.append("<TM>" + (i - 2) + "</TM>\n");

                    String timeCol = "TM" + StringUtil.getNumberSuffix((i - 2));

                    String timeValue = rs.getString(timeCol);

                    sb.append("<TMV>" + (StringUtil.isEmpty(timeValue) ? "" : timeValue) + "</TMV>\n");
                    sb.append("</item>\n");
                }

            }
            sb.append("</item>\n");

        } catch (Exception e) {
            e.printStackTrace();
            sb = null;
        }
        return sb;
    }


    public static StringBuffer makeXMLJ2eeURLLineChartData(boolean bGroup, ResultSet rs) {
        // 리턴 값을 만들기 위한 변수
        StringBuffer sb = new StringBuffer();

        int nRow;
        try {
            // -- ResultSet관련 필요한 정보 구하기
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 0;

            sb.append("<?xml version=\"1.0\" ?>\n");
            sb.append("<item><head>");

            sb.append("</head>");

            while (rs.next()) {

                nRow++;
                sb.append("<item id=\"" + nRow + "\">\n");
                sb.append("<RANKING>Rank " + rs.getString("RANKING") + "</RANKING>\n");
                if (bGroup == true) {
                    sb.append("<NAME> ALL</NAME>\n");
                } else {
                    sb.append("<NAME> " + escapeXml(rs.getString("NAME")) + "</NAME>\n");
                }
                sb.append("<ELAPSED_TIME_AVG>" + rs.getString("ELAPSED_TIME_AVG") + "</ELAPSED_TIME_AVG>\n");
                sb.append("<CALL_COUNT_TOTAL>" + rs.getString("CALL_COUNT_TOTAL") + "</CALL_COUNT_TOTAL>\n");
                sb.append("<TEXT>" + escapeXml(rs.getString("TEXT")) + "</TEXT>\n");
                sb.append("<URL_HASHCODE>" + rs.getString("URL_HASHCODE") + "</URL_HASHCODE>");
                sb.append("</item>\n");
            }
            sb.append("</item>\n");

        } catch (Exception e) {
            logger.error(e);
            sb = null;
        }
        return sb;
    }

    public static StringBuffer makeXMLJ2eeURLBarChartData(boolean bGroup, ResultSet rs) {
        // 리턴 값을 만들기 위한 변수
        StringBuffer sb = new StringBuffer();

        int nRow;
        try {
            // -- ResultSet관련 필요한 정보 구하기
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 0;
            TimeUtil timeUtil = new TimeUtil();

            sb.append("<?xml version=\"1.0\" ?>\n");
            sb.append("<item><head>");

            sb.append("</head>");

            while (rs.next()) {
                String toDDHH = rs.getString("HOURTIME").replaceAll("[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]", "");
                toDDHH = toDDHH.replaceAll(" ", "");
                toDDHH = toDDHH.substring(6, 12);
                StringBuffer toDate = new StringBuffer(toDDHH);
                toDate = toDate.insert(0, "D");
                toDate = toDate.insert(3, " ");
                toDate = toDate.insert(6, ":");

                nRow++;
                sb.append("<item id=\"" + nRow + "\">\n");
                sb.append("<TIME>" + toDate + "</TIME>\n");
                sb.append("<ELAPSED_TIME_AVG>" + rs.getString("ELAPSED_TIME_AVG") + "</ELAPSED_TIME_AVG>\n");
                sb.append("<CALL_COUNT_TOTAL>" + rs.getString("CALL_COUNT_TOTAL") + "</CALL_COUNT_TOTAL>\n");
                sb.append("</item>\n");
            }
            sb.append("</item>\n");

        } catch (Exception e) {
            logger.info(e);
            sb = null;
        }
        return sb;
    }

    //change datatype to xml with resultSet
    public static StringBuffer makeXMLData(ResultSet rs, String rowIds) {
        // 리턴 값을 만들기 위한 변수
        StringBuffer sb = new StringBuffer();
        StringTokenizer st = new StringTokenizer(rowIds, ",");

        int[] iRowIds = new int[st.countTokens()];
        int pos = 0;
        while (st.hasMoreElements()) {
            iRowIds[pos++] = Integer.parseInt(st.nextToken());
        }

        int nRow;
        try {
            // -- ResultSet관련 필요한 정보 구하기
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 0;

            sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            sb.append("<rows><head>");

            sb.append("</head>");
            String cellValue;
            String tempRowId;
            while (rs.next()) {
                sb.append("<row id=\"");
                for (int i = 0; i < (iRowIds.length); i++) {
                    if (i > 0) {
                        sb.append("^");
                    }
                    tempRowId = rs.getString(iRowIds[i]);
                    tempRowId = tempRowId.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;").replace("\u0000", "");
                    sb.append(tempRowId);
                }

                sb.append("\">\n");

                for (int i = 1; i <= nCol; i++) {
                    cellValue = rs.getString(i);
                    if (cellValue == null) {
                        cellValue = "";
                    }
                    cellValue = cellValue.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;").replace("\u0000", "");
                    sb.append("<cell>" + cellValue + "</cell>\n");
                }
                sb.append("</row>\n");
                nRow++;
            }
            sb.append("</rows>\n");

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }
        return sb;
    }

    //change datatype to xml with resultSet
    public static StringBuffer makeXMLData(ResultSet rs, String rowIds, String linkIds) {
        // 리턴 값을 만들기 위한 변수
        StringBuffer sb = new StringBuffer();
        StringTokenizer st = new StringTokenizer(rowIds, ",");

        int[] iRowIds = new int[st.countTokens()];
        int pos = 0;
        while (st.hasMoreElements()) {
            iRowIds[pos++] = Integer.parseInt(st.nextToken());
        }
        linkIds = "," + linkIds + ",";

        int nRow;
        try {
            // -- ResultSet관련 필요한 정보 구하기
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 0;
            String cellOption;
            sb.append("<?xml version=\"1.0\" ?>\n");
            sb.append("<rows><head>");

            sb.append("</head>");
            String cellValue;
            String tempRowId;
            while (rs.next()) {
                sb.append("<row id=\"");
                for (int i = 0; i < (iRowIds.length); i++) {
                    if (i > 0) {
                        sb.append("^");
                    }
                    tempRowId = rs.getString(iRowIds[i]);
                    tempRowId = tempRowId.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;").replace("\u0000", "");
                    sb.append(tempRowId);
                }

                sb.append("\">\n");

                for (int i = 1; i <= nCol; i++) {
                    cellValue = rs.getString(i);
                    if (cellValue == null) {
                        cellValue = "";
                    }
                    // 링크
                    cellOption = "";
                    if (linkIds.indexOf("," + i + ",") > -1) {
                        if (!cellValue.equals("")) {
                            cellOption = " style=\"color:red;cursor:hand;\"";
                        }
                    }

                    cellValue = cellValue.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;").replace("\u0000", "");
                    sb.append("<cell" + cellOption + ">" + cellValue + "</cell>\n");
                }
                sb.append("</row>\n");
                nRow++;
            }
            sb.append("</rows>\n");

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }
        return sb;
    }


    //change datatype to xml with resultSet
    public static StringBuffer makeXMLDataWithoutHeader(ResultSet rs, String rowIds) {
        // 리턴 값을 만들기 위한 변수
        StringBuffer sb = new StringBuffer();
        StringTokenizer st = new StringTokenizer(rowIds, ",");

        int[] iRowIds = new int[st.countTokens()];
        int pos = 0;
        while (st.hasMoreElements()) {
            iRowIds[pos++] = Integer.parseInt(st.nextToken());
        }

        int nRow;
        try {
            // -- ResultSet관련 필요한 정보 구하기
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();

            nRow = 0;
            String cellValue;
            String tempRowId;


            while (rs.next()) {
                sb.append("<row id=\"");
                for (int i = 0; i < (iRowIds.length); i++) {
                    if (i > 0) {
                        sb.append("^");
                    }
                    tempRowId = rs.getString(iRowIds[i]);
                    tempRowId = tempRowId.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;").replace("\u0000", "");
                    sb.append(tempRowId);
                }

                sb.append("\">\n");

                for (int i = 1; i <= nCol; i++) {
                    cellValue = rs.getString(i);
                    if (cellValue == null) {
                        cellValue = "";
                    }
                    cellValue = cellValue.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;").replace("\u0000", "");
                    sb.append("<cell>" + cellValue + "</cell>\n");
                }
                sb.append("</row>\n");
                nRow++;
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }
        return sb;
    }

    /**
     * subgrid가 있는 xml 데이터를 만든다.
     *
     * @param rs
     * @param instanceName
     * @return
     */
    public static StringBuffer makeStatsPackSqlMonitorXMLDataWithSubgrid(ResultSet rs, String instanceName) {
        // 리턴 값을 만들기 위한 변수
        StringBuffer sb = new StringBuffer();
        int nRow;
        try {
            // -- ResultSet관련 필요한 정보 구하기
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 0;

            sb.append("<?xml version=\"1.0\" ?>\n");
            sb.append("<rows>\n");
            String tmp;
            while (rs.next()) {
                sb.append("<row id=\"" + (nRow) + "\">\n");
                for (int i = 1; i <= nCol; i++) {
                    tmp = escapeXml(rs.getString(i));
                    if (tmp == null) {
                        tmp = "";
                    }

                    if (i == 1) {
                        sb.append("<cell>sql_monitor_row_iframe.jsp?serverName=" + escapeXml(instanceName) + "&amp;hashCode=" + tmp + "</cell>\n");
                    }

                    sb.append("<cell>" + tmp + "</cell>\n");
                }
                sb.append("</row>\n");
                nRow++;
            }
            sb.append("</rows>\n");

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }
        return sb;
    }

    public static StringBuffer makeSessionXMLDataWithSubgrid(ResultSet rs, String instanceName) {
        // 리턴 값을 만들기 위한 변수
        StringBuffer sb = new StringBuffer();
        int nRow;
        try {
            // -- ResultSet관련 필요한 정보 구하기
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 0;

            sb.append("<?xml version=\"1.0\" ?>\n");
            sb.append("<rows>\n");
            String cellValue;

            while (rs.next()) {
                sb.append("<row id=\"" + escapeXml(rs.getString(2)) + "\">\n");
                for (int i = 1; i <= nCol; i++) {
                    if (i == 1) {
                        sb.append("<cell>session_row_iframe.jsp?serverName=" + escapeXml(instanceName) + "&amp;schema=" + escapeXml(rs.getString(1)) + "&amp;sid=" + escapeXml(rs.getString(2)) + "&amp;serial=" + escapeXml(rs.getString(3)) + "</cell>\n");
                    }


                    cellValue = rs.getString(i);
                    if (cellValue == null) {
                        cellValue = "";
                    }
                    cellValue = cellValue.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;").replace("\u0000", "");
                    sb.append("<cell>" + cellValue + "</cell>\n");
                }
                sb.append("</row>\n");
                nRow++;
            }
            sb.append("</rows>\n");

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }
        return sb;
    }

    public static StringBuffer makeLockXMLDataWithSubgrid(ResultSet rs, String instanceName) {

        StringBuffer sb = new StringBuffer();

        int nRow;

        try {
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 1;
            int befLevel = 0;
            int curLevel = 0;

            int nRowTagOpen = 0;

            String strType = null;

            sb.append("<?xml version=\"1.0\" ?>\n");
            sb.append("<rows>\n");

            nRowTagOpen++; // for root

            String cellValue;
            while (rs.next()) {
                curLevel = rs.getInt("LVL");

                if (befLevel >= curLevel) {
                    // 전 level보다 크거나 같으면 전 level - 현재 level 만큼의 </row>를 붙인다.
                    for (int i = 1; i <= (befLevel - curLevel + 1); i++) {
                        sb.append("</row>\n");
                        nRowTagOpen--;
                    }
                }
                sb.append("<row id=\"" + nRow + "\"  open=\"1\" >\n");
                nRowTagOpen++;
                for (int i = 2; i <= nCol; i++) {
                    cellValue = rs.getString(i);
                    if (cellValue == null) {
                        cellValue = "";
                    }
                    cellValue = cellValue.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;").replace("\u0000", "");
                    if (i == 2) {
                        sb.append("<cell>" + cellValue.replace("^", "") + "</cell>\n");
                    } else {
                        sb.append("<cell>" + cellValue + "</cell>\n");
                    }
                }

                // row close tag 없이 계속 row를 만들어 나가고 level에 따라서 it close tag </row>를 붙이는 소스이다.
                befLevel = curLevel;

                nRow++;
            }

            for (int i = 1; i <= (nRowTagOpen - 1); i++) {
                sb.append("</row>\n");
            }

            sb.append("</rows>\n");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }
        return sb;
    }


    /**
     * subgrid가 있는 xml 데이터를 만든다.
     *
     * @param rs
     * @param instanceName
     * @return
     */
    public static StringBuffer makeTablespaceXMLDataWithSubgrid(ResultSet rs, String instanceName) {
        // 리턴 값을 만들기 위한 변수
        StringBuffer sb = new StringBuffer();
        int nRow;
        try {
            // -- ResultSet관련 필요한 정보 구하기
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 0;

            sb.append("<?xml version=\"1.0\" ?>\n");

            sb.append("<rows>\n");


            while (rs.next()) {
                sb.append("<row id=\"" + escapeXml(rs.getString(1)) + "\">\n");
                for (int i = 1; i <= nCol; i++) {
                    if (i == 1) {
                        sb.append("<cell>tablespace_row_iframe.jsp?serverName=" + escapeXml(instanceName) + "&amp;tablespace_name=" + escapeXml(rs.getString(1)) + "</cell>\n");
                    }
                    sb.append("<cell>" + escapeXml(rs.getString(i)) + "</cell>\n");
                }
                sb.append("</row>\n");
                nRow++;
            }
            sb.append("</rows>\n");

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }
        return sb;
    }

    /**
     * subgrid가 있는 xml 데이터를 만든다.
     *
     * @param rs
     * @param instanceName
     * @return
     */
    public static StringBuffer makeSQLMonitorXMLDataWithSubgrid(ResultSet rs, String instanceName) {
        // 리턴 값을 만들기 위한 변수
        StringBuffer sb = new StringBuffer();
        int nRow;
        try {
            // -- ResultSet관련 필요한 정보 구하기
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 0;

            sb.append("<?xml version=\"1.0\" ?>\n");

            sb.append("<rows>\n");

            String cellValue;
            while (rs.next()) {

                sb.append("<row id=\"" + (nRow) + "\">\n");
                for (int i = 1; i <= nCol; i++) {
                    cellValue = rs.getString(i);
                    if (cellValue == null) {
                        cellValue = "";
                    }
                    cellValue = cellValue.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;").replace("\u0000", "");
                    if (i == 1) {
                        sb.append("<cell>sqlmonitor_row_iframe.jsp?serverName=" + escapeXml(instanceName) + "&amp;schema=" + escapeXml(rs.getString(1)) + "&amp;hashvalue=" + escapeXml(rs.getString(8)) + "</cell>\n");
                    }
                    sb.append("<cell>" + cellValue + "</cell>\n");
                }
                sb.append("</row>\n");
                nRow++;
            }
            sb.append("</rows>\n");

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }
        return sb;
    }

    public static StringBuffer makeXMLSQLText(ResultSet rs) {
        return makeXMLSQLText(rs, true);
    }

    public static StringBuffer makeXMLSQLText(ResultSet rs, boolean newLine) {
        // 리턴 값을 만들기 위한 변수
        StringBuffer sb = new StringBuffer();

        int nRow;
        try {
            nRow = 0;

            sb.append("<?xml version=\"1.0\" ?>\n");

            sb.append("<content>\n");
            sb.append("<![CDATA[");
            sb.append("<textarea id=\"content\" width=\"100%\" height=\"100%\" class=\"sqltext\"> ");
            while (rs.next()) {
                if (nRow > 0 && newLine == true) {
                    sb.append("\n");
                }
                sb.append(escapeXml(rs.getString(1).replace("\u0000", "")));
                nRow++;
            }
            sb.append("</textarea>");
            sb.append("]]>\n");
            sb.append("</content>");


        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }
        return sb;
    }

    public static StringBuffer makeTextResult(ResultSet rs, boolean newLine) {
        StringBuffer sb = new StringBuffer();

        int nRow = 0;

        try {
            while (rs.next()) {

                sb.append(rs.getString(1));

                nRow++;
                if (nRow > 0 && newLine == true) {
                    sb.append("\n");
                }

            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }
        return sb;
    }

    public static StringBuffer makeXMLTreeData(ResultSet rs, String strTreeID) {
        // 리턴 값을 만들기 위한 변수
        StringBuffer sb = new StringBuffer();

        int nRow;
        try {
            // -- ResultSet관련 필요한 정보 구하기
            ResultSetMetaData rsmd = rs.getMetaData();
            int nCol = rsmd.getColumnCount();
            nRow = 0;

            sb.append("<?xml version=\"1.0\" ?>\n");
            sb.append("<tree id=\"" + escapeXml(strTreeID) + "\">\n");
            while (rs.next()) {
                for (int i = 1; i <= nCol; i++) {
                    String itemValue = escapeXml(rs.getString(i));
                    sb.append("<item text=\"" + itemValue + "\" id=\"" + escapeXml(strTreeID) + "^" + itemValue + "\" ></item>\n");
                }
                nRow++;
            }
            sb.append("</tree>\n");

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            sb = null;
        }

        return sb;
    }

    /**
     * 주어진 token으로 string을 token하여 ArrayList에 담는다.
     *
     * @param str, token @return ArrayList
     */
    public static ArrayList<String> convertStringToArrayList(String str, String token) {
        ArrayList<String> al = new ArrayList<String>();
        try {
            StringTokenizer st = new StringTokenizer(str, token);

            while (st.hasMoreElements()) {
                al.add(st.nextToken());
            }
        } catch (Exception e) {

        }
        return al;
    }

    public static byte[] stringToBytes(String value) {
        if (value == null) {
            return null;
        }
        return value.getBytes();
    }

    public static String getPad(String str, int len) {

        if (len <= str.length()) {
            return str;
        }

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < len - str.length(); i++) {
            sb.append(" ");
        }
        sb.append(str);

        return sb.toString();
    }


    public static void genException() {
        // exception check
        try {
            genException0();
        } catch (Exception e) {

        }
    }

    public static void genException0() {
        String x = null;
        x.indexOf("xx");

    }

    public static String getWhiteSpaceDepth(int depth) {
        switch (depth) {
            case 0:
                return "";
            case 1:
                return "  ";
            case 2:
                return "    ";
            case 3:
                return "      ";
            case 4:
                return "        ";
            case 5:
                return "          ";
            case 6:
                return "            ";
            case 7:
                return "              ";
            case 8:
                return "                ";
            case 9:
                return "                  ";
            case 10:
                return "                    ";
            case 11:
                return "                      ";
            case 12:
                return "                        ";
            case 13:
                return "                          ";
            case 14:
                return "                            ";
            case 15:
                return "                              ";
            case 16:
                return "                                ";
            case 17:
                return "                                  ";
            case 18:
                return "                                    ";
            case 19:
                return "                                      ";
            case 20:
                return "                                        ";
            case 21:
                return "                                          ";
            case 22:
                return "                                            ";
            default:
                return "                                           --";
        }
    }


    public static boolean isValidUrl(String URLName) {
        try {
            HttpURLConnection.setFollowRedirects(false);
            // note : you may also need
            //        HttpURLConnection.setInstanceFollowRedirects(false)
            HttpURLConnection con =
                    (HttpURLConnection) new URL(URLName).openConnection();
            con.setRequestMethod("HEAD");
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            return false;
        }
    }

    public static StringBuffer remoteXMLToLoacl(String remoteXML) {
        // 리턴 값을 만들기 위한 변수
        try {
            System.out.println(" *** remoteXML=" + remoteXML);
            URL url = new URL(remoteXML);
            StringBuffer sb = new StringBuffer();

            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream(), "utf-8"))) {
                String inputLine;
                System.out.println("start now");
                while ((inputLine = in.readLine()) != null) {

                    sb.append(inputLine);
                }
            }

            System.out.println(" *** sb=" + sb);
            return sb;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * md5 기반으로 textid를 생성한다.
     *
     * @param stmt @return text id
     */
    public static String getTextId(String stmt) throws Exception {
        if (stmt == null) {
            return null;
        }

        byte[] bytesOfMessage = (stmt + (char) 0).getBytes();

        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] b = md.digest(bytesOfMessage);

        //digest의 8~15 byte로 13자리 text id를 만든다
        long val_msb = 0l;
        long val_lsb = 0l;

        val_msb = val_msb * 256l + (b[11] & 0xff);
        val_msb = val_msb * 256l + (b[10] & 0xff);
        val_msb = val_msb * 256l + (b[9] & 0xff);
        val_lsb = val_lsb * 256l + (b[8] & 0xff);
        val_lsb = val_lsb * 256l + (b[15] & 0xff);
        val_lsb = val_lsb * 256l + (b[14] & 0xff);
        val_lsb = val_lsb * 256l + (b[13] & 0xff);
        val_lsb = val_lsb * 256l + (b[12] & 0xff);

        String alphabet = "0123456789abcdfghjkmnpqrstuvwxyz";
        String result = "";
        for (int i = 1; i <= 8; i++) {
            result = alphabet.substring((int) (val_lsb % 32l), (int) (val_lsb % 32l) + 1) + result;
            val_lsb = val_lsb / 32l;
        }
        for (int i = 9; i <= 13; i++) {
            result = alphabet.substring((int) (val_msb % 32l), (int) (val_msb % 32l) + 1) + result;
            val_msb = val_msb / 32l;
        }

        return result;
    }

    public static long textIdToHash(String textId) throws Exception {
        if (textId == null) {
            return 0;
        }

        long sumVal = 0l;
        String alphabet = "0123456789abcdfghjkmnpqrstuvwxyz";

        for (int i = 0; i < textId.length(); i++) {
            sumVal += (long) alphabet.indexOf(textId.substring(i, i + 1)) * (long) Math.pow(32d, (textId.length() - (i + 1)));
        }

        return (sumVal & (long) ((Math.pow(2d, 32d) - 1d)));
    }

    public static long getTextHashValue(String stmt) throws Exception {
        if (stmt == null) {
            return 0l;
        }
        String textId = getTextId(stmt);
        return textIdToHash(textId);

    }

    public static String getDecodedValue(String inputVal) {
        String rtnVal = "";
        if (inputVal == null || inputVal.equals("")) {
            return rtnVal;
        }
        try {
            rtnVal = URLDecoder.decode(inputVal, "utf-8").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&").replace("&apos;", "'").replace("&quot;", "\"");

        } catch (UnsupportedEncodingException e) {
            rtnVal = inputVal;
        } catch (Exception e) {
            rtnVal = inputVal;
        }
        return rtnVal;
    }

    public static void main(String[] args) {
        String sqlText = "SELECT INS.STARTUP_TIME,\n" +
                "       TMP_T.tmp_total,\n" +
                "       TMP_U.tmp_used,\n" +
                "       UNDO_T.undo_total,\n" +
                "       UNDO_U.undo_used,\n" +
                "       PGA.pga_total,\n" +
                "       PGA.pga_used,\n" +
                "       LIMIT.dispatchers_TOTAL,\n" +
                "       dp.dispatchers_CURR,\n" +
                "       LIMIT.SHARED_SERVER_TOTAL,\n" +
                "       ss.SHARED_SERVER_CURR,\n" +
                "       LIMIT.DEDICATE_SERVER_TOTAL,\n" +
                "       DS.DEDICATE_SERVER_CURR,\n" +
                "       LIMIT.PARALLEL_MAX_SERVER_TOTAL,\n" +
                "       PP.PARALLEL_PROCESS_CURR\n" +
                "  FROM (SELECT round(SUM(bytes) / 1024 / 1024) TMP_TOTAL FROM dba_temp_files) tmp_t,\n" +
                "       (SELECT round(SUM(bytes_used) / 1024 / 1024) tmp_used\n" +
                "          FROM v$temp_extent_pool) TMP_U,\n" +
                "       (SELECT nvl(SUM(DF.bytes), 0) / 1024 / 1024 UNDO_TOTAL\n" +
                "          FROM DBA_TABLESPACES TS, DBA_DATA_FILES DF\n" +
                "         WHERE TS.CONTENTS = 'UNDO'\n" +
                "           AND TS.TABLESPACE_NAME = DF.TABLESPACE_NAME(+)) UNDO_T,\n" +
                "       (select SUM(BYTES) / 1024 / 1024 as undo_used from DBA_UNDO_EXTENTS) UNDO_U,\n" +
                "       (select sum(decode(name, 'maximum PGA allocated', values, 0)) / 1024 / 1024 pga_total,\n" +
                "               sum(decode(name, 'total PGA inuse', values, 0)) / 1024 / 1024 pga_used\n" +
                "          from V$PGASTAT) PGA,\n" +
                "       (SELECT sum(decode(P.NAME, 'max_dispatchers', to_number(values))) dispatchers_TOTAL,\n" +
                "               sum(decode(P.NAME, 'max_shared_servers', to_number(values))) SHARED_SERVER_TOTAL,\n" +
                "               sum(decode(P.NAME, 'processes', to_number(values))) DEDICATE_SERVER_TOTAL,\n" +
                "               sum(decode(P.NAME, 'parallel_max_servers', to_number(values))) PARALLEL_MAX_SERVER_TOTAL\n" +
                "          FROM V$PARAMETER P\n" +
                "         WHERE P.NAME in ('max_dispatchers', 'max_shared_servers',\n" +
                "                'processes', 'parallel_max_servers')) LIMIT,\n" +
                "       (SELECT COUNT(*) dispatchers_CURR FROM v$dispatcher D) DP,\n" +
                "       (SELECT COUNT(*) SHARED_SERVER_CURR FROM v$shared_server S) SS,\n" +
                "       (SELECT COUNT(*) DEDICATE_SERVER_CURR FROM v$process p) DS,\n" +
                "       (SELECT STARTUP_TIME FROM v$instance) INS,\n" +
                "       (SELECT COUNT(*) PARALLEL_PROCESS_CURR FROM V$PX_PROCESS WHERE STATUS = 'IN USE') PP";
        String sqlText2 = "select name from (select name from big_table where rownum < :1 ) order by 1";
        String sqlText3 = "select";
        String sqlText4 = "select * from v$sqlarea where plan_hash_value = 1326020508";


        sqlText = sqlText4;

        try {
            int loop = 100000;
            System.out.println("sqlText size[" + sqlText.length() + "] loop=[" + loop + "]");

            long startTime = System.currentTimeMillis();
            String x = sqlText;
            for (int i = 0; i < loop; i++) {
                getTextId(x + i);
            }
            System.out.println("SqlId Elapsed Time(ms)=" + (System.currentTimeMillis() - startTime));

            startTime = System.currentTimeMillis();
            for (int i = 0; i < loop; i++) {
                int hash = (x + i).hashCode();
            }
            System.out.println("HashCode Elapsed Time(ms)=" + (System.currentTimeMillis() - startTime));

            System.out.println("getTextId=" + getTextId(sqlText));
            System.out.println("getTextHashValue=" + getTextHashValue(sqlText));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getPad(String str, int len, boolean rightAlign) {
        if (str == null) {
            return str;
        }
        if (len <= str.length()) {
            return str.substring(0, len);
        } else {
            StringBuffer sb = new StringBuffer();

            if (rightAlign) {
                for (int i = 0; i < len - str.length(); i++) {
                    sb.append(" ");
                }
                return sb.toString() + str;
            } else {
                for (int i = 0; i < len - str.length(); i++) {
                    sb.append(" ");
                }
                return str + sb.toString();
            }
        }
    }


    public static String getIntVauleString(int value) {
        int tmpValue = value;
        String tmpStr = "";

        if (tmpValue > 9999) {
            tmpStr = "m";
            tmpValue /= 1024;
        }

        return (tmpValue + tmpStr);
    }

    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

}
