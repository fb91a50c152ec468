/*
 * Deletes every I18N row with a given message code. prepare copies lang (lower-cased) and msgCode
 * from the request when they are present. execute runs the delete and answers ok whether or not
 * any row matched; SQL errors are logged and rethrown.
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
import java.util.HashMap;

import org.apache.log4j.Logger;

public class I18NRemoveProcessor extends AbstractProcessor {
	 static Logger logger = Logger.getLogger(I18NRemoveProcessor.class);
	 /**
	  * Matches on the code alone, so the translations of that code in all languages are removed
	  * together.
	  */
	 private final String SQL_STRING = "DELETE FROM I18N \n"+
					     "WHERE MSG_CODE = ? ";
    
    @ElParameter
    public String lang;
    
    @ElParameter
    public String msgCode;

    HashMap<String, Object> reqParam;

    @Override
    public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String,String> ctxParam) throws Exception { 
        super.prepare(reqItem, loginuser, ctxParam);
        reqParam = reqItem.getReqParam();
		
		if ( reqParam.get("lang") !=null )
			lang = ((String)reqParam.get("lang")).toLowerCase();

		if ( reqParam.get("msgCode") != null )
			msgCode = (String)reqParam.get("msgCode");
		
        if (showMeta) {
            return;
        }
    }

    @Override
    public QuavilixResponseItem execute() throws Exception { 
		final QuavilixResponseItem resItem = new QuavilixResponseItem();
		resItem.setReqId(reqItem.getReqId());
		try ( Connection conn = DerbyUtil.getConnection() ) {
			try ( PreparedStatement pstmt = conn.prepareStatement(SQL_STRING) ) {
				// With no msgCode in the request this binds null, and MSG_CODE = NULL matches no
				// row in SQL, so nothing is deleted and ok is still returned.
				pstmt.setString(1, msgCode);
				pstmt.executeUpdate();
			}
		}
		catch ( SQLException e ) {
			logger.error(e,e);
			throw e;
		} 
		return QuavilixResponseItem.ok(reqItem.getReqId());
    }
}
