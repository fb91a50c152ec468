package com.quavilix.seculogic.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class DBUtil {
	static Logger logger = Logger.getLogger(DBUtil.class);
	
	/**
	 * DBCP pool 으로 Repository_db(Oracle) 에 DB 커넥션 정보를  반환 한다
	 * 
	 * @return Connection DBCP pool 
	 * @throws Exception
	 */
	public static Connection getConnection() throws Exception {
		Connection conn = null;

		try{
			// "REPDB" must already be registered through DBCPUtil.registDBCPToJNDI.
			conn = DBCPUtil.getConnection("REPDB");
		}catch( Exception e ){
			logger.error("DBUtil.getConnection:" + e.getMessage(), e);
			throw e;
		}
		
		return conn;
	}
	
	/**
	 * 오라클 세션에 Module, Action 값을 설정 한다.
	 * @param conn DBCP 
	 * @param module 오라클 세션에 등록되는 모듈명
	 * @param action 오라클 세션에 등록되는 액션명
	 * @return true or false
	 */
	public static boolean setApplicationInfo(Connection conn, String module, String action){
		
		CallableStatement cstmt = null;
		
		if(conn == null ) {
			return false;
		}
		
		try{
			// Module and action stay on the Oracle session. A pooled connection keeps them for its
			// next user until they are reset.
			cstmt = conn.prepareCall("{call SYS.DBMS_APPLICATION_INFO.SET_MODULE( ?, ? )}");
			cstmt.setString(1, module);
			cstmt.setString(2, action);

			cstmt.executeQuery();
			
			// When autocommit is off, this commit also commits any pending work on conn.
			if( !conn.getAutoCommit() ){
				conn.commit();						
			}
			
			cstmt.close();

		}catch(Exception e ){
			return false;
		}finally{
			try{	if( cstmt!=null ) 	cstmt.close();	}		catch( Exception ee ){	}
		}
		
		return true;
	}
	
	/**
	 * 오라클 세션의 Action 값을 초기화 한다.
	 * @param conn DBCP 
	 * @return true or false
	 */
	public static boolean setApplicationHAction(Connection conn){
		CallableStatement cstmt = null;
		
		if(conn == null) return false;
		
		try{
			// Sets the action to two spaces, not an empty value.
			cstmt = conn.prepareCall("{call SYS.DBMS_APPLICATION_INFO.SET_ACTION('  ')}");
			cstmt.executeQuery();
			
			if( !conn.getAutoCommit() ){
				conn.commit();						
			}
			
			cstmt.close();

		}catch(Exception e ){
			return false;
		}finally{
			try{	if( cstmt!=null ) 	cstmt.close();	}		catch( Exception ee ){	}
		}
		
		return true;
	}
	
	/**
	 * DB 캐릭터셋이 US7ASCII 인 경우 한글 세트로 보정 변환 하기 위한 구분값을 조회한다.
	 * 
	 * @param conn DBCP
	 * @return 변환할 DB 셋에 따라 기본  0, US7ASCII 의 경우 1 리턴
	 */
	public static int getCharacterSetGubun(Connection conn) {
		int result = 0;
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String nlsCharSet = null;
		
		try{
			
			pstmt = conn.prepareStatement("select VALUE from v$nls_parameters where PARAMETER = 'NLS_CHARACTERSET'");
			rs = pstmt.executeQuery();
			// If there is no row, getString throws, and the catch returns 0.
			rs.next();
			nlsCharSet = rs.getString(1);
			
			// Only an exact uppercase "US7ASCII" gives 1.
			if( nlsCharSet.equals("US7ASCII") )
				result = 1;  // US7ASCII를 사용시 
		}catch( Exception e ){
			logger.error(e.getMessage(), e);
			result = 0;
		}finally{
			try{	if( rs!=null ) 		rs.close();	}			catch( Exception ee ){	} finally { rs=null; }
			try{	if( pstmt!=null ) 	pstmt.close();	}		catch( Exception ee ){	} finally { pstmt=null; }
		}
		
		return result;
	}	
	
	/**
	 * 현재 사용자 스키마에 테이블이 있는지 확인한다.
	 *
	 * @param conn
	 * @param tableName
	 * @return true or false
	 */
	public static boolean findTable(Connection conn , String tableName){
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean result = false;
		
		try{
			// user_tables keeps unquoted names in uppercase, so pass "EMP", not "emp".
			pstmt = conn.prepareStatement("select count(*) from user_tables where table_name = ?");
			pstmt.setString(1, tableName);
			rs = pstmt.executeQuery();
			rs.next();
			if(rs.getInt(1) > 0)	result = true;
			else 					result = false;
			
			rs.close();
			pstmt.close();
		}catch( Exception e ){
			logger.error(e.getMessage(), e);
			result = false;
		}finally{
			try{	if( rs!=null ) 		rs.close();	}			catch( Exception ee ){	}
			try{	if( pstmt!=null ) 	pstmt.close();	}		catch( Exception ee ){	}
		}
		
		return result;
	}
	
	/**
	 * DB 캐릭터에서 읽은 문자열을 Java 캐릭터셋으로 변환
	 * @param str
	 * @param charSetGubun
	 * @return
	 * @throws Exception
	 */
	public static String db2java(String str, int charSetGubun) throws Exception {

		// Only 0 passes through unchanged, null included. Any other value converts.
		if( charSetGubun==0 ) return str;
		
		// ISO-8859-1 maps each char 0-255 to one byte, so getBytes recovers the raw bytes stored
		// in a US7ASCII database. Those bytes are then decoded as KSC5601.
		if( str != null ) return new String(str.getBytes("8859_1"),"KSC5601");

		return null;
	}

	/**
	 * Java 문자열을 DB 캐릭터셋으로 변환 
	 * @param str
	 * @param charSetGubun
	 * @return
	 * @throws Exception
	 */
	public static String java2db(String str, int charSetGubun) throws Exception {

		if( charSetGubun==0 ) return str;

		// This reverses db2java: the string is encoded as KSC5601, and its bytes are carried as
		// ISO-8859-1 chars.
		if(str != null)	return new String(str.getBytes("KSC5601"),"8859_1");

		return null;
	}
}
