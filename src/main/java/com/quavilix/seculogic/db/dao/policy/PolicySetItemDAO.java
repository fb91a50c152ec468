/*
 * Reads and writes rows of the Derby table POLICY_SET_ITEM through static JDBC methods, each
 * opening its own connection from DerbyUtil and closing it with try-with-resources. Reads turn
 * result sets into PolicySetItem lists via PolicySetItemMapper, and writes bind item fields by
 * position into the SQL constants at the bottom of the class, so bind order must follow column
 * order. A row is keyed by base, group, type, set name and seq. SQLExceptions are logged and not
 * rethrown, so callers get an empty list or no signal at all.
 */
package com.quavilix.seculogic.db.dao.policy;

import com.quavilix.common.util.StringUtil;
import com.quavilix.seculogic.db.dao.mappper.PolicySetItemMapper;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.define.policy.PolicySetItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.apache.log4j.Logger;

public class PolicySetItemDAO {
	static Logger logger = Logger.getLogger(PolicySetItemDAO.class);
	
	/**
	 * Returns every row, sorted by the four set columns and then seq; on an SQLException the empty
	 * list made first is returned.
	 */
	public static List<PolicySetItem> selectAll(){
		List<PolicySetItem> alList=new ArrayList<PolicySetItem>();
		try(Connection conn=DerbyUtil.getConnection();
				Statement pstmt=conn.createStatement();
				){
			try(ResultSet rs=pstmt.executeQuery(SELECT_SQL)){
				alList=new PolicySetItemMapper().forEach(rs);
			}
		}catch (SQLException e) {
			logger.warn(e,e);
		}
		return alList;
	}
	
	/**
	 * Expects filterId to hold base, group, type and set name in that order, e.g.
	 * ["B","G","T","S"] binds placeholders 1 to 4, so only rows of that one set come back, ordered
	 * by seq.
	 */
	public static List<PolicySetItem> filter(List<String> filterId){
		List<PolicySetItem> alList=new ArrayList<PolicySetItem>();
		try(Connection conn=DerbyUtil.getConnection();
				PreparedStatement pstmt=conn.prepareStatement(FILTER_SQL);
				){
			// The lambda cannot throw the checked SQLException, so each bind failure is caught and
			// logged per index and the query still runs; with fewer than four ids a placeholder
			// stays unset and executeQuery fails into the outer catch.
			IntStream.rangeClosed(1, filterId.size()).forEach(seq->{
				int i=seq;
				try {
					pstmt.setString(seq, filterId.get(i-1));
				} catch (SQLException e) {
					logger.error(e,e);
				}
			}
			);
			
			try(ResultSet rs=pstmt.executeQuery()){
				alList=new PolicySetItemMapper().forEach(rs);
			}
		}catch (SQLException e) {
			logger.warn(e,e);
		}
		return alList;
	}
	
	/**
	 * pos rises from 1 to 15 in step with INSERT_SQL's column list; seq is sent as a string, and
	 * registrationTime is read as epoch milliseconds by the Timestamp constructor.
	 */
	public static void insert(PolicySetItem listItem) {
		int pos=0;
		try(Connection conn=DerbyUtil.getConnection();
				PreparedStatement pstmt=conn.prepareStatement(INSERT_SQL);
				){
			pos++;pstmt.setString(pos, listItem.policyBase);
			pos++;pstmt.setString(pos, listItem.policyGroup);
			pos++;pstmt.setString(pos, listItem.policyType);
			pos++;pstmt.setString(pos, listItem.policySetName);
			pos++;pstmt.setString(pos, String.valueOf(listItem.seq));
			pos++;pstmt.setTimestamp(pos, new Timestamp(listItem.registrationTime));
			pos++;pstmt.setString(pos, StringUtil.booleanToYN(listItem.isActive));
			pos++;pstmt.setString(pos, listItem.matchType);
			pos++;pstmt.setInt(pos, listItem.count);
			pos++;pstmt.setString(pos, String.valueOf(listItem.statTime));
			pos++;pstmt.setString(pos, StringUtil.booleanToYN(listItem.isPattern1Regexp));
			pos++;pstmt.setString(pos, StringUtil.booleanToYN(listItem.isPattern2Regexp));
			pos++;pstmt.setString(pos, listItem.pattern1);
			pos++;pstmt.setString(pos, listItem.pattern2);
			pos++;pstmt.setString(pos, listItem.description);
			pstmt.execute();
		}catch (SQLException e) {
			// The item is logged before the error so the failed row's values can be seen.
			logger.info(listItem);
			logger.error(e,e);
		}
	}

	/**
	 * Deletes at most the one row matching the full five-column key; pos++ binds 1 to 5 before
	 * incrementing.
	 */
	public static void deleteRow(PolicySetItem first) {
		try(Connection conn=DerbyUtil.getConnection();
				PreparedStatement pstmt=conn.prepareStatement(DELETE_SQL);
				){
			int pos=1;
			pstmt.setString(pos++, first.policyBase);
			pstmt.setString(pos++, first.policyGroup);
			pstmt.setString(pos++, first.policyType);
			pstmt.setString(pos++, first.policySetName);
			pstmt.setString(pos++, String.valueOf(first.seq));
			pstmt.execute();
		}catch (SQLException e) {
			logger.error(e,e);
		}
		
	}

	/**
	 * Only the four set columns of first are bound, so every row of that set is removed whatever
	 * its seq.
	 */
	public static void deleteAll(PolicySetItem first) {
		try(Connection conn=DerbyUtil.getConnection();
				PreparedStatement pstmt=conn.prepareStatement(DELETE_ALL_SQL);
				){
			int pos=1;
			pstmt.setString(pos++, first.policyBase);
			pstmt.setString(pos++, first.policyGroup);
			pstmt.setString(pos++, first.policyType);
			pstmt.setString(pos++, first.policySetName);
			pstmt.execute();
		}catch (SQLException e) {
			logger.error(e,e);
		}
	}
	
	/**
	 * Binds the ten SET values as 1 to 10 and the key as 11 to 15, matching UPDATE_SQL; the key
	 * columns are never changed, and an item whose key matches no row updates nothing without
	 * error.
	 */
	public static void edit(PolicySetItem listItem) {
		int pos=0;
		logger.info("Item Edit>> "+listItem);
		
		try(Connection conn=DerbyUtil.getConnection();
				PreparedStatement pstmt=conn.prepareStatement(UPDATE_SQL);
				){
			pos++;   pstmt.setTimestamp(pos, new Timestamp(listItem.registrationTime));
			pos++;   pstmt.setString(pos, StringUtil.booleanToYN(listItem.isActive));
			pos++;   pstmt.setString(pos, listItem.matchType);
			pos++;   pstmt.setInt(pos, listItem.count);
			pos++;   pstmt.setString(pos, String.valueOf(listItem.statTime));
			pos++;   pstmt.setString(pos, StringUtil.booleanToYN(listItem.isPattern1Regexp));
			pos++;   pstmt.setString(pos, StringUtil.booleanToYN(listItem.isPattern2Regexp));
			pos++;   pstmt.setString(pos, listItem.pattern1);
			pos++;   pstmt.setString(pos, listItem.pattern2);
			pos++;   pstmt.setString(pos, listItem.description);
			
			pos++;	pstmt.setString(pos, listItem.policyBase);
			pos++;	pstmt.setString(pos, listItem.policyGroup);
			pos++;	pstmt.setString(pos, listItem.policyType);
			pos++;	pstmt.setString(pos, listItem.policySetName);
			pos++;	pstmt.setString(pos, String.valueOf(listItem.seq));
		
			
			pstmt.execute();
		}catch (SQLException e) {
			logger.error(e,e);
		}
	}


	/**
	 * Replaces a whole set: all rows of the set named by the first item are deleted, then every
	 * item in rows is inserted with its own seq, so all items are expected to share that set. With
	 * an empty list nothing is deleted and the batch is empty.
	 */
	public static void update(List<PolicySetItem> rows) {
		logger.info("PolicySetRow Dao Rank Changed >> "+rows.size());
		try(Connection conn=DerbyUtil.getConnection();){
			try (PreparedStatement pstat = conn.prepareStatement(DELETE_ALL_SQL);) {
				// With auto-commit off, the delete and the inserts form one transaction, so
				// readers never see the set half rewritten once it commits.
				conn.setAutoCommit(false);
				
				if (rows.size() > 0) {
					PolicySetItem item=rows.get(0);
					pstat.setString(1, item.policyBase);
					pstat.setString(2, item.policyGroup);
					pstat.setString(3, item.policyType);
					pstat.setString(4, item.policySetName);
					pstat.executeUpdate();
				}
			
				try(PreparedStatement pstmt=conn.prepareStatement(INSERT_SQL);){
					
					for(PolicySetItem insert:rows){
						int pos=0;
						pos++;pstmt.setString(pos, insert.policyBase);
						pos++;pstmt.setString(pos, insert.policyGroup);
						pos++;pstmt.setString(pos, insert.policyType);
						pos++;pstmt.setString(pos, insert.policySetName);
						pos++;pstmt.setString(pos, String.valueOf(insert.seq));
						pos++;pstmt.setTimestamp(pos, new Timestamp(insert.registrationTime));
						pos++;pstmt.setString(pos, StringUtil.booleanToYN(insert.isActive));
						pos++;pstmt.setString(pos, insert.matchType);
						pos++;pstmt.setInt(pos, insert.count);
						pos++;pstmt.setInt(pos, insert.statTime);
						pos++;pstmt.setString(pos, StringUtil.booleanToYN(insert.isPattern1Regexp));
						pos++;pstmt.setString(pos, StringUtil.booleanToYN(insert.isPattern2Regexp));
						pos++;pstmt.setString(pos, insert.pattern1);
						pos++;pstmt.setString(pos, insert.pattern2);
						pos++;pstmt.setString(pos, insert.description);
						// Each bound item is queued instead of executed, and executeBatch sends
						// them all together.
						pstmt.addBatch();
					}
					pstmt.executeBatch();
				}
				// Under JDBC, switching auto-commit back on commits the pending delete and
				// inserts.
				conn.setAutoCommit(true);

			}
		}catch (SQLException e) {
			logger.error(e,e);
		}
	}


	/**
	 * Five placeholders, the full row key, bound in deleteRow.
	 */
	private static String DELETE_SQL="DELETE FROM POLICY_SET_ITEM WHERE POLICY_BASE=? and POLICY_GROUP=? and POLICY_TYPE=? and POLICY_SET_NAME=? and SEQ=?";
	/**
	 * Four placeholders naming one set, shared by deleteAll and update.
	 */
	private static String DELETE_ALL_SQL="DELETE FROM POLICY_SET_ITEM WHERE POLICY_BASE=? and POLICY_GROUP=? and POLICY_TYPE=? and POLICY_SET_NAME=?";
	/**
	 * Same columns and order as SELECT_SQL, restricted to one set; the column order is what
	 * PolicySetItemMapper reads.
	 */
	private static String FILTER_SQL="SELECT POLICY_BASE\n" + 
			"      ,POLICY_GROUP\n" + 
			"      ,POLICY_TYPE\n" + 
			"      ,POLICY_SET_NAME\n" + 
			"      ,SEQ\n" + 
			"      ,REGISTRATION_TIME\n" + 
			"      ,IS_ACTIVE\n" + 
			"      ,MATCH_TYPE\n" + 
			"      ,COUNT\n" + 
			"      ,STAT_TIME\n" + 
			"      ,IS_PATTERN1_REGEXP\n" + 
			"      ,IS_PATTERN2_REGEXP\n" + 
			"      ,PATTERN1\n" + 
			"      ,PATTERN2\n" + 
			"      ,DESCRIPTION\n" + 
			"FROM POLICY_SET_ITEM \n" + 
			"WHERE POLICY_BASE=? and POLICY_GROUP=? and POLICY_TYPE=? and POLICY_SET_NAME=?\n" + 
			"ORDER BY POLICY_BASE,POLICY_GROUP,POLICY_TYPE,POLICY_SET_NAME,SEQ";
	
	private static String SELECT_SQL="SELECT POLICY_BASE\n" + 
			"      ,POLICY_GROUP\n" + 
			"      ,POLICY_TYPE\n" + 
			"      ,POLICY_SET_NAME\n" + 
			"      ,SEQ\n" + 
			"      ,REGISTRATION_TIME\n" + 
			"      ,IS_ACTIVE\n" + 
			"      ,MATCH_TYPE\n" + 
			"      ,COUNT\n" + 
			"      ,STAT_TIME\n" + 
			"      ,IS_PATTERN1_REGEXP\n" + 
			"      ,IS_PATTERN2_REGEXP\n" + 
			"      ,PATTERN1\n" + 
			"      ,PATTERN2\n" + 
			"      ,DESCRIPTION\n" + 
			"FROM POLICY_SET_ITEM ORDER BY POLICY_BASE,POLICY_GROUP,POLICY_TYPE,POLICY_SET_NAME,SEQ";
	
	/**
	 * Ten SET placeholders followed by five key placeholders, fifteen in all, in the order edit
	 * binds them.
	 */
	private static String UPDATE_SQL="UPDATE POLICY_SET_ITEM SET  \n" + 
			"      REGISTRATION_TIME=?\n" + 
			"      ,IS_ACTIVE=?\n" + 
			"      ,MATCH_TYPE=?\n" + 
			"      ,COUNT=?\n" + 
			"      ,STAT_TIME=?\n" + 
			"      ,IS_PATTERN1_REGEXP=?\n" + 
			"      ,IS_PATTERN2_REGEXP=?\n" + 
			"      ,PATTERN1=?\n" + 
			"      ,PATTERN2=?\n" + 
			"      ,DESCRIPTION=?\n" + 
			"WHERE POLICY_BASE=? and POLICY_GROUP =? and POLICY_TYPE =? and POLICY_SET_NAME=? and SEQ=?";
	
	/**
	 * Fifteen placeholders whose order is the column list above; insert and update bind in exactly
	 * this order.
	 */
	private static String INSERT_SQL="INSERT INTO POLICY_SET_ITEM (\n" + 
			"      POLICY_BASE\n" + 
			"      ,POLICY_GROUP\n" + 
			"      ,POLICY_TYPE\n" + 
			"      ,POLICY_SET_NAME\n" + 
			"      ,SEQ\n" + 
			"      ,REGISTRATION_TIME\n" + 
			"      ,IS_ACTIVE\n" + 
			"      ,MATCH_TYPE\n" + 
			"      ,COUNT\n" + 
			"      ,STAT_TIME\n" + 
			"      ,IS_PATTERN1_REGEXP\n" + 
			"      ,IS_PATTERN2_REGEXP\n" + 
			"      ,PATTERN1\n" + 
			"      ,PATTERN2\n" + 
			"      ,DESCRIPTION)\n" + 
			"  VALUES( ?,?,?,?,?,?,?,?,?,? ,?,?,?,?,?)";


}
