/*
 * Builds a pooled Oracle connection source and registers it under a name with the commons-dbcp2
 * pooling driver. Connections are then borrowed through DriverManager using the driver's URL
 * prefix plus that name, and a named pool can be closed. registDBCPToJNDI must succeed for a name
 * before getConnection or destroy can use it. The pooling driver is found through DriverManager,
 * so a registered pool is reachable by name from any code in the process.
 */
package com.quavilix.seculogic.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.dbcp2.ConnectionFactory;
import org.apache.commons.dbcp2.DriverManagerConnectionFactory;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.dbcp2.PoolingDriver;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.log4j.Logger;

public class DBCPUtil {
	static Logger logger = Logger.getLogger(DBCPUtil.class);
	
	/**
	 * URL prefix under which the dbcp2 PoolingDriver answers in DriverManager; appending a pool
	 * name addresses that pool.
	 */
	private static final String DBCP_CONNECT_NAME_PREFIX    = 	"jdbc:apache:commons:dbcp:";
	private static final String DRIVER_CLASS_NAME           =	"oracle.jdbc.driver.OracleDriver";
	private static final String REMOVE_ABANDONED            =	"removeAbandoned";
	private static final String REMOVE_ABANDONED_TIMEOUT    =	"removeAbandonedTimeout";
	private static final String LOG_ABANDONED               =	"logAbandoned";

	/**
	 * DBCP (Database Connection Pool|Pool Driver|DBCP Name)를 해제한다.
	 * 
	 * @param jndiName DBCP DB Info
	 */
	public static void destroy(String jndiName){
		try{
			
			logger.info("DBCPUtil Destroy :: DBCP NAME ["+jndiName+"]");
			
			// The driver is looked up by its prefix and the named pool is closed; any failure,
			// such as an unknown name, is silently ignored.
			PoolingDriver poolingDriver = (PoolingDriver)DriverManager.getDriver(DBCP_CONNECT_NAME_PREFIX);
			((GenericObjectPool)poolingDriver.getConnectionPool(jndiName)).close();
			
		}catch( Exception e ){}
	}
	
	/**
	 * 
	 * DBCP 커넥션 풀 생성후 DBCP Driver 에 등록
	 * 
	 * @param jndiName
	 * @param url
	 * @param user
	 * @param password
	 * @param maxActive
	 * @param maxIdle
	 * @param maxWait
	 * 
	 * @return true or false
	 */
	public static boolean registDBCPToJNDI(String jndiName, String url, String user, String password, int maxActive, int maxIdle, int maxWait){
	    
		Properties props = new Properties();
		String validationQuery  = "SELECT 1 FROM DUAL";
		
		// Passed to setTimeBetweenEvictionRunsMillis, so the idle evictor runs every 60 seconds.
		int poolRemoveDurationTimeSecond = 60000; 
		
		try{
			props.put("user", user);	
			props.put("password", password);	
			// Only a user of exactly "sys", compared case-sensitively, logs in with the sysdba
			// role.
			if(user.equals("sys")){  
				props.put("internal_logon","sysdba");  
			}
			/////////////////////////////////////////////////////////////////////
			Class.forName(DRIVER_CLASS_NAME); 
			/////////////////////////////////////////////////////////////////////
			GenericObjectPoolConfig config = new GenericObjectPoolConfig();
			config.setTimeBetweenEvictionRunsMillis(poolRemoveDurationTimeSecond);
			// While the evictor runs, it tests idle connections with the validation query and
			// drops those that fail.
			config.setTestWhileIdle(true);
			config.setMaxIdle(maxIdle);
			config.setMaxTotal(maxActive);
			// maxWait is the number of milliseconds a borrow blocks when maxActive connections are
			// already in use.
			config.setMaxWaitMillis(maxWait);
			/////////////////////////////////////////////////////////////////////
	        ConnectionFactory  connFactory = new DriverManagerConnectionFactory(url, props);
	        PoolableConnectionFactory poolableConnFactory = new PoolableConnectionFactory(connFactory, null);
	        poolableConnFactory.setValidationQuery("select 1 from dual");
	         
	    	GenericObjectPool<PoolableConnection> connPool = new GenericObjectPool(poolableConnFactory, config);
	    	// The factory and pool refer to each other, so the factory can hand connections back
	    	// to this pool; setPool must follow the pool's creation.
	    	poolableConnFactory.setPool(connPool);
	    	
	    	/////////////////////////////////////////////////////////////////////
	    	
    		Class.forName("org.apache.commons.dbcp2.PoolingDriver");  
    		
    		// The login timeout is a DriverManager-wide setting of 20 seconds and applies to every
    		// driver in the process.
    		DriverManager.setLoginTimeout(20);
    		PoolingDriver poolingDriver = (PoolingDriver)DriverManager.getDriver(DBCP_CONNECT_NAME_PREFIX);
    		// Registering under jndiName makes the pool reachable as the prefix plus that name in
    		// getConnection.
    		poolingDriver.registerPool(jndiName, connPool);
    		
    		logger.info(jndiName + " created DBCP Pool /"+20);
    		
    		return true;
    		
		}catch(ClassNotFoundException cnfe){
		    
			logger.error(cnfe.getMessage());
			return false;
			
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		    return false;
		}
	}
	
	/**
	 * JDBC 연결
	 * 
	 * @param poolName DBCP Poll Name
	 * 
	 * @return Connection
	 * @throws SQLException
	 */
	public static Connection  getConnection( String poolName ) throws SQLException {
		
		// Closing the returned connection gives it back to the pool; a name with no registered
		// pool raises SQLException.
		Connection conn = DriverManager.getConnection( DBCP_CONNECT_NAME_PREFIX + poolName );
		
		return conn;
	}
}
