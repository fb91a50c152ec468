/*
 * Manages the Derby CONNECT_AUTHORITY table of IP prefixes marked permitted or not for Manager
 * connections. Reads either return the permitted prefixes as strings or render all rows as grid
 * XML through QuavilixSimpleResultSetUtil. Saving parses a delimited message, validates every
 * prefix with checkIP, then replaces the whole table inside one transaction.
 */
package com.quavilix.seculogic.db.dao;

import com.quavilix.common.util.Util;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.servlet.frontend.mapper.QuavilixSimpleResultSetUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class AuthorityDAO {

    static Logger logger = Logger.getLogger(AuthorityDAO.class);

    /**
     * Together with the insert below, this replaces the table's entire contents on each save.
     */
    private static final String DELETE_CONNECT_AUTHORITY =
            "DELETE FROM CONNECT_AUTHORITY";

    /**
     * Binds prefix, permit flag and description in the table's declared column order.
     */
    private static final String INSERT_CONNECT_AUTHORITY =
            "INSERT INTO CONNECT_AUTHORITY VALUES (?,?,?)";

    private static final String SELECT_CONNECT_AUTHORITY =
            "SELECT IP_PREFIX,PERMIT,DESCRIPTION FROM CONNECT_AUTHORITY ORDER BY 1";

    /**
     * Only rows whose PERMIT is the string '1' count as allowed; ORDER BY 1 sorts by IP_PREFIX as
     * text.
     */
    private static final String SELECT_CONNECT_AUTHORITY_ALLOW =
            "SELECT IP_PREFIX FROM CONNECT_AUTHORITY WHERE PERMIT = '1' ORDER BY 1";


    /**
     * Manager 접속 허용 IP 리스트를 취득한다.
     * @return ArrayList Manager 접속 허용 IP 리스트.
     */
    public static ArrayList<String> getAuthorityIps() {
        ResultSet rs = null;
        ArrayList<String> al = new ArrayList<>();

        try (Connection conn = DerbyUtil.getConnection();
             Statement stmt = conn.createStatement();) {
            try {
                // Any failure is logged and the list read so far, possibly empty, is returned
                // instead of throwing.
                rs = stmt.executeQuery(SELECT_CONNECT_AUTHORITY_ALLOW);
                while (rs.next()) {
                    al.add(rs.getString(1));
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return al;
    }


    /**
     * Manager 접속 IP 리스트를 담은 XML을 취득한다.
     * @return StringBuffer Manager 접속 IP 리스트를 담은 XML.
     */
    public static StringBuffer getAuthorityList() {
        ResultSet rs = null;
        StringBuffer sb = new StringBuffer();
        QuavilixSimpleResultSetUtil elvaRs =
                new QuavilixSimpleResultSetUtil("name");

        try (Connection conn = DerbyUtil.getConnection();
             Statement stmt = conn.createStatement()) {
            try {
                rs = stmt.executeQuery(SELECT_CONNECT_AUTHORITY);
                // Only SQLException is caught, so on a database error the returned buffer is
                // empty.
                elvaRs.build(rs);
                sb.append(elvaRs.toDallelorGridXML().toString());
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
        } catch(SQLException ex) {
            logger.error(ex, ex);
        }
        return sb;
    }


    /**
     * Manager 접속 허용 IP 리스트를 저장한다.
     * @param userIp   작업한 사용자 IP.
     * @param msg      접속 허용 패턴.
     * @return String  작업한 문자열 메시지.
     */
    public static String saveConnectAuthorityList(String userIp, String msg) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        String result = "Success";

        try {
            conn = DerbyUtil.getConnection();

            // StringTokenizer treats each character of its delimiter string as a separator and
            // skips empty tokens, so rows split on '^' and fields on '|';
            // "10.*||1||a^^192.168.1.*||0||b" gives two rows.
            StringTokenizer allTokern = new StringTokenizer(msg, "^^");
            int rowCnt = allTokern.countTokens();
            String[] ip = new String[rowCnt];
            String[] permit = new String[rowCnt];
            String[] desc = new String[rowCnt];

            String token;
            int cnt = 0;
            while (allTokern.hasMoreElements()) {
                token = allTokern.nextToken();
                StringTokenizer unitTokern = new StringTokenizer(token, "||");
                // Three fields are read per pass; a missing one makes nextToken throw into the
                // catch, whose message becomes the result.
                while (unitTokern.hasMoreElements()) {
                    ip[cnt] = unitTokern.nextToken();
                    permit[cnt] = unitTokern.nextToken();
                    desc[cnt] = Util.decode(unitTokern.nextToken());
                    // Validation runs before any database change, so an invalid prefix returns the
                    // error with the table untouched.
                    if (!checkIP(ip[cnt])) {
                        return "Error : Invalid IP Prefix - " + ip[cnt];
                    }
                }
                cnt++;
            }

            // With auto-commit off, the delete and the insert batch commit or roll back together;
            // the finally block restores auto-commit before closing.
            conn.setAutoCommit(false);

            pstmt = conn.prepareStatement(DELETE_CONNECT_AUTHORITY);
            pstmt.executeUpdate();
            pstmt.close();

            pstmt = conn.prepareStatement(INSERT_CONNECT_AUTHORITY);
            for (int i = 0; i < rowCnt; i++) {
                pstmt.setString(1, ip[i]);
                pstmt.setString(2, permit[i]);
                pstmt.setString(3, desc[i]);
                pstmt.addBatch();
            }

            pstmt.executeBatch();
            conn.commit();
            pstmt.close();
        } catch (Exception e) {
            try {
                conn.rollback();
            } catch (Exception ex) {
            }
            // The exception message, or its toString when the message is null, is returned in
            // place of "Success".
            result = (e.getMessage() != null) ? e.getMessage() : e.toString();
            logger.error(e.getMessage(), e);
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (SQLException ex) {
            }
            try {
                if (conn != null) {
                    conn.setAutoCommit(true);
                    conn.close();
                }
            } catch (SQLException ex) {
            }
        }
        return result;
    }


    /**
     * IP 패턴을 검사한다.
     * @param ipPrefix IP 패턴.
     * @return boolean 검사 결과.
     */
    private static boolean checkIP(String ipPrefix) {
        byte[] b = ipPrefix.getBytes();

        // 15보다 크면 안됨.
        int starCnt = 0;
        if (ipPrefix.length() > 15) {
            return false;
        }
        // 숫자, *, . 외 오류
        // * 1개만 있을 수 있음.
        for (int i = 0; i < b.length; i++) {
            // Bytes 48 to 57 are ASCII digits, 46 is '.' and 42 is '*'; any other byte rejects the
            // prefix.
            if (((b[i] < 48) || (b[i] > 57)) &&
                    (b[i] != 46) && (b[i] != 42)) {
                return false;
            }

            if (b[i] == 42) {
                starCnt++;
            }
        }

        // 와일드 카드가 두개 이상 포함
        if (starCnt > 1) {
            return false;
        }

        // 와일드 카드 뒤에 문자가 있는 경우
        if (starCnt == 1) {
            // The single '*' must be the last character: "10.1.*" passes, while "10.*.1" fails.
            if (ipPrefix.indexOf("*") + 1 < ipPrefix.length()) {
                return false;
            }
        }

        StringTokenizer st = new StringTokenizer(ipPrefix, ".");
        String snum = null;
        int num = 0;
        int pos = 0;

        while (st.hasMoreElements()) {
            snum = st.nextToken();
            pos++;

            // 255 넘으면 오류
            try {
                // A token that is not a number, such as "*", becomes -1 and is accepted only if it
                // is exactly "*".
                num = Integer.parseInt(snum);
            } catch (Exception e) {
                num = -1;
            }

            if (num > -1) {
                if (pos == 1) {
                    // 첫번째 숫자는 0이 되면 안됨.
                    if (num < 1 || num > 255) {
                        return false;
                    }
                } else {
                    // 첫번째 외 자리는 0이 될 수 있음.
                    if (num < 0 || num > 255) {
                        return false;
                    }
                }
            } else {
                if (snum.equals("*")) {
                } else {
                    return false;
                }
            }
        }
        return true;
    }
}
