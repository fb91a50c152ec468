/*
 * Lists translation entries from the I18N table in the Derby database, in one of two shapes chosen
 * by lang. With a language, it returns that language's rows (LANG, MSG_CODE, MSG_TRANSLATED,
 * IS_TRANSLATED) ordered by code. With lang empty or unset, it returns one row per message code
 * with a column per language, filtered by two LIKE patterns. Either way the rows go into a result
 * set named "Dict", and SQL errors are logged and rethrown.
 */
package com.quavilix.servlet.mapper.configuration;

import com.quavilix.annotation.ElParameter;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;
import com.google.common.base.Strings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class I18NListProcessor extends AbstractProcessor {
    static Logger logger = Logger.getLogger(I18NListProcessor.class);

    static List<String> targetLanguages = Arrays.asList("ko", "en", "cn", "jp");

    /**
     * Pivot: rows of other languages give '' for a column, and max keeps the non-empty text. For
     * example, a code stored in ko and en gets KO and EN filled, while JP and CN stay ''.
     */
    private final String SQL_SELECT_ALL2 = "SELECT\n"+
            "    A.MSG_CODE,\n"+
            "    max(case when A.LANG='ko' then A.MSG_TRANSLATED else '' end)  AS KO,\n"+
            "    max(case when A.LANG='en' then A.MSG_TRANSLATED else '' end)  AS EN,\n"+
            "    max(case when A.LANG='jp' then A.MSG_TRANSLATED else '' end)  AS JP,\n"+
            "    max(case when A.LANG='cn' then A.MSG_TRANSLATED else '' end)  AS CN\n"+
            "FROM\n"+
            "   I18N A\n"+
            "WHERE MSG_CODE like ? \n"+
            "      AND MSG_CODE like ? \n" +
            "GROUP BY A.MSG_CODE ";

    private final String SQL_SELECT_SPECIFIC = "SELECT   LANG, MSG_CODE,  MSG_TRANSLATED,   IS_TRANSLATED "+
            " FROM I18N WHERE LANG = ? ORDER BY MSG_CODE";

    @ElParameter
    public String lang = null;
    /**
     * "%" matches every code, so the defaults filter nothing. A code must match both patterns;
     * typeFilter binds the first ? and productFilter the second.
     */
    @ElParameter
    public String productFilter = "%";

    @ElParameter
    public String typeFilter = "%";

    String dataDir;
    HashMap<String, Object> reqParam;

    @Override
    public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam) throws Exception {
        super.prepare(reqItem, loginuser, ctxParam);

        // null becomes "", which selects the pivot query in execute. Lower-casing makes "KO"
        // compare like "ko", the form the pivot SQL uses for language codes.
        lang = Strings.nullToEmpty(lang).toLowerCase();

        if (showMeta) {

            return;
        }

    }

    @Override
    public QuavilixResponseItem execute() throws Exception {
        final QuavilixResponseItem resItem = new QuavilixResponseItem();
        resItem.setReqId(reqItem.getReqId());
        try (Connection conn = DerbyUtil.getConnection()) {
            // Only the per-language query takes lang; the LIKE filters apply only in the else
            // branch.
            if (!lang.isEmpty()) {
                final PreparedStatement pstmt = conn.prepareStatement(SQL_SELECT_SPECIFIC);
                pstmt.setString(1, lang);
                ResultSet rs = pstmt.executeQuery();
                final QuavilixResultSet ers = new QuavilixResultSet("Dict", rs);
                resItem.addResultSet(ers);
                pstmt.close();
            }
            else {
                final PreparedStatement pstmt = conn.prepareStatement(SQL_SELECT_ALL2);
                pstmt.setString(1, typeFilter);
                pstmt.setString(2, productFilter);
                ResultSet rs = pstmt.executeQuery();
                final QuavilixResultSet ers = new QuavilixResultSet("Dict", rs);
                resItem.addResultSet(ers);
                pstmt.close();
            }
        }
        catch (SQLException e) {
            // Rethrown so the caller sees the failure; the partly built response is discarded.
            logger.error(e,e);
            throw e;
        }
        return resItem;
    }


}
