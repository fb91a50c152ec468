/*
 * Holds process-wide settings in static fields and builds from them the index names and file paths
 * the server uses. initConfig runs once at startup. It applies the log level, reads the HTTP
 * address, data directory and OS type from system properties, and requires five ELASTICSEARCH_*
 * environment variables. It then loads the allowed client addresses and the user list and creates
 * the data directory, and it ends the process when a required value is missing, the user list is
 * empty or an exception reaches it. Every index-name getter reads elasticIndexPrefix, so changing
 * the prefix renames every index they return.
 */
package com.quavilix.seculogic.config;

import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.Util;
import com.quavilix.seculogic.db.dao.AuthorityDAO;
import com.quavilix.seculogic.db.dao.EsInitDAO;
import com.quavilix.seculogic.entity.Users;
import com.quavilix.seculogic.log.Console;
import com.quavilix.seculogic.log.Level;
import com.quavilix.seculogic.manager.ConfigManager;
import com.quavilix.util.PropertiesUtil;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Logger;

public class Config {
    static Logger logger = Logger.getLogger(Config.class);
    
	/**
	 * Stays null until initConfig fills it from the os.name property.
	 */
	public static String osName = null;
	public static String osVersion = System.getProperty("os.version");
	
	public static boolean isConsoleEnable = false;
		
	/**
	 * Set by initConfig, and false only when osName starts with Windows.
	 */
	public static boolean isUnix = false;
	
	/**
	 * Captured when the class is loaded, not when initConfig runs.
	 */
	public static long bootTime = System.currentTimeMillis();
	
	public static Level LogLevel = Level.OFF;		
	public static String localIP = null;
	/**
	 * initConfig replaces this from http.service.port, whose default is also 7700.
	 */
	public static int localPort = 7700;
	public static String localHostName = null;
	
	/**
	 * The base of the data, config and menu paths, and no method in this class assigns it. It must
	 * be set before initConfig, getDataDir or getConfigDir run, or every path starts with the text
	 * null.
	 */
	public static String homeDir = null;
	public static String dataDir = null;
		
	public static Users users;
	/**
	 * Null until loadConnectAuthority runs, and validIp reads it without a null check; an empty
	 * list admits every address.
	 */
	public static ArrayList<String> connectAuthority = null;
	public static int maxOpenTabCnt = 5;
	public static String defaultLang = "kor";
	
	// 실행 중에 변경가능한 것들
	public static String prevLog4jlevel = "info";
	
	/**
	 * initConfig overwrites these five from environment variables and exits if any of them is
	 * empty.
	 */
	public static String elasticClusterName = "";
	public static String elasticHttpHosts = "";
	public static String elasticIndexPrefix = "";
	public static String elasticUserId = "";
	public static String elasticPassword = "";	
	
	/**
	 * Null means no pipeline, and setElasticSearchTxIndexPipeline maps an empty name to null.
	 */
	public static String elasticTxIndexPipeline = null;
	
	public static long eventExpireTime = 60;
	/**
	 * The factors give 5*60*1000 = 300000 and 12*60*60*1000 = 43200000, which are five minutes and
	 * twelve hours if read as milliseconds; eventExpireTime is a bare 60.
	 */
	public static long concurrentUserExpireTime = 5*60*1000;
	public static long userIdCacheExpireTime = 12*60*60*1000;
	public static boolean userIdCacheEnable = true;
	
	/**
	 * These defaults hold until the setters below change them.
	 */
	public static int elasticTxIndexReplicas = 1;
	public static int elasticTxIndexShards = 5;
	public static int elasticDomainMetricIndexReplicas = 1;
	public static int elasticDomainMetricIndexShards = 5;
	
	public static String smsCallBackNo = "";
	public static boolean smsEventTelegramSendEnable = false;
	public static String smsEventTelegramToken = "YOUR_TELEGRAM_BOT_TOKEN";
	// Bot API address TelegramPlugin posts to; the telegram.api.url system property overrides it.
	public static String smsEventTelegramApiUrl = PropertiesUtil.getSystemProperties("telegram.api.url", "https://api.telegram.org");

	public static int aiDetectionDelaySec = 30;
	
	/**
	 * Must run before anything reads the fields it fills. Every fatal path calls System.exit(-1)
	 * instead of throwing, so callers never see an exception from it.
	 */
	public static void initConfig() {
		String tmpStr = null;
		try {
			// Runs first so that the configured log level applies to the messages logged below.
			setLog4JSetting();
			
			// http 서비스 설정
			localIP = PropertiesUtil.getSystemProperties("http.service.ip", InetAddress.getLocalHost().getHostAddress());
			// A non-numeric http.service.port makes parseInt throw, and the catch at the end turns
			// that into a shutdown.
			localPort = Integer.parseInt(PropertiesUtil.getSystemProperties("http.service.port", "7700"));				
				
			// Resolved separately from localIP, so the name still comes from the local host when
			// http.service.ip overrides the address.
			localHostName = InetAddress.getLocalHost().getHostName();
			
			// A directory named by quavilix.data.dir that does not exist falls back to
			// homeDir/data. That fallback is not checked here; checkDir creates it at the end.
			dataDir = PropertiesUtil.getSystemProperties("quavilix.data.dir", homeDir + File.separator + "data" );
			if( !new File(dataDir).exists() ) {
				logger.warn("data dir not exists, use default values");
				dataDir = homeDir + File.separator + "data" ;
			}
			
			osName = PropertiesUtil.getSystemProperties("os.name", "Unknown");
			// Any name that does not start with Windows, including the Unknown default, counts as
			// Unix.
			if( osName.startsWith("Windows") )
				isUnix = false;
			else
				isUnix = true;
			
			
			// Each of the five variables below is required, and an unset or empty value logs a
			// fatal message and exits with -1.
			elasticClusterName = System.getenv("ELASTICSEARCH_CLUSTER_NAME");
			logger.info("loading parameter(env) : ELASTICSEARCH_CLUSTER_NAME=" + elasticClusterName);
			if( StringUtil.isEmpty(elasticClusterName) ) {
				logger.fatal("ERROR : ELASTICSEARCH_CLUSTER_NAME is null...");
				System.exit(-1);
			}
			
			elasticHttpHosts = System.getenv("ELASTICSEARCH_HTTP_HOSTS");
			logger.info("loading parameter(env) : ELASTICSEARCH_HTTP_HOSTS=" + elasticHttpHosts);
			if( StringUtil.isEmpty(elasticHttpHosts) ) {
				logger.fatal("ERROR : ELASTICSEARCH_HTTP_HOSTS is null...");
				System.exit(-1);
			}
			
			elasticIndexPrefix = System.getenv("ELASTICSEARCH_INDEX_PREFIX");
			logger.info("loading parameter(env) : ELASTICSEARCH_INDEX_PREFIX=" + elasticIndexPrefix);
			if( StringUtil.isEmpty(elasticIndexPrefix) ) {
				logger.fatal("ERROR : ELASTICSEARCH_INDEX_PREFIX is null...");
				System.exit(-1);
			}
			
			elasticUserId = System.getenv("ELASTICSEARCH_USER_ID");
			logger.info("loading parameter(env) : ELASTICSEARCH_USER_ID=" + elasticUserId);
			if( StringUtil.isEmpty(elasticUserId) ) {
				logger.fatal("ERROR : ELASTICSEARCH_USER_ID is null...");
				System.exit(-1);
			}
			
			elasticPassword = System.getenv("ELASTICSEARCH_PASSWORD");
			// The raw value is logged only when it is empty; any other value is logged as
			// asterisks.
			logger.info("loading parameter(env) : ELASTICSEARCH_PASSWORD=" + (StringUtil.isEmpty(elasticPassword) ? elasticPassword : "******"));
			if( StringUtil.isEmpty(elasticPassword) ) {
				logger.fatal("ERROR : ELASTICSEARCH_PASSWORD is null...");
				System.exit(-1);
			}
						
			// Reached only once all five variables passed the checks above.
			loadConnectAuthority();
			
			initUserList();
			
			checkDir();
		} catch(Exception e) {
		    // Any uncaught exception from the steps above, such as a failed host lookup or port
		    // parse, is logged and ends the process.
		    logger.fatal(e,e);
		    logger.fatal("Shutdown Server !!!");
		    System.exit(-1);
		}
	}
	
	/**
	 * Treats an empty result from loadUserList as a repository connection failure, logs it, pauses
	 * two seconds and exits.
	 */
	private static void initUserList() {		
		users = new Users();
		users.loadUserList();
		if( users.getUserList().size() == 0 ) {
			logger.fatal("Repository DBMS Connect error !!!");
			logger.fatal("Shutdown Server !!!");
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			System.exit(-1);
		}
	}
	
	/**
	 * Built on getDataDir, so this call also fills in dataDir when it is empty.
	 */
	public static String getTempDir() {
		return getDataDir() + File.separator + "temp";
	}
	
	public static String getConfigDir() {
		return homeDir + File.separator + "config";
	}

	/**
	 * The same pattern serves all four setters below. Passing the current value does nothing. The
	 * field is assigned before EsInitDAO.initEsIndex runs, so the new count stays even if that
	 * call throws, and the failure is only logged.
	 */
	public static void setElasticSearchTxIndexShards(int value) {
	    try {
            if( elasticTxIndexShards != value ) {
                elasticTxIndexShards = value;
                EsInitDAO.initEsIndex();
            }
	    } catch(Exception e){
            logger.error(e.getMessage(), e);
	    }		
	}
	
	public static void setElasticSearchTxIndexReplicas(int value) {
	    try {
            if( elasticTxIndexReplicas != value ) {
                elasticTxIndexReplicas = value;
                EsInitDAO.initEsIndex();
            }
	    } catch(Exception e){
            logger.error(e.getMessage(), e);
	    }		
	}
	
	public static void setElasticSearchDomainMetricIndexShards(int value) {
	    try {
            
            if( elasticDomainMetricIndexShards != value ) {
                elasticDomainMetricIndexShards = value;
                EsInitDAO.initEsIndex();
            }
	    } catch(Exception e){
            logger.error(e.getMessage(), e);
	    }		
	}
	
	public static void setElasticSearchDomainMetricIndexReplicas(int value) {
	    try {		
            if( elasticDomainMetricIndexReplicas != value ) {
                elasticDomainMetricIndexReplicas = value;
                EsInitDAO.initEsIndex();
            }
	    } catch(Exception e){
            logger.error(e.getMessage(), e);
	    }		
	}

	/**
	 * A prefix of prod with the name tx gives prod_tx, and an empty prefix returns the name
	 * unchanged. initConfig rejects an empty prefix, but setElasticSearchIndexPrefixName can clear
	 * it, which makes the unprefixed branch here and in the getters below reachable.
	 */
	public static String getElasticSearchIndexNameWithPrefixName(String postIndexName) {
		if( StringUtil.isEmpty(elasticIndexPrefix))
			return postIndexName;
		else
			return elasticIndexPrefix +"_" + postIndexName;
	}

	/**
	 * Both null and empty store an empty string, which switches every getter below to unprefixed
	 * names.
	 */
	public static void setElasticSearchIndexPrefixName(String elasticIndexPrefixNew) {
	    if( StringUtil.isEmpty(elasticIndexPrefixNew))
	        elasticIndexPrefix = "";
	    else
	        elasticIndexPrefix = elasticIndexPrefixNew;

	}
	
	public static void setElasticSearchTxIndexPipeline(String elasticTxIndexPipelineNew) {
		if( StringUtil.isEmpty(elasticTxIndexPipelineNew))
		    elasticTxIndexPipeline = null;
		else
		    elasticTxIndexPipeline = elasticTxIndexPipelineNew;

	}
	
	/**
	 * Like the getters that follow, this joins its parts with underscores: a prefix of prod gives
	 * prod_tx, and no prefix gives tx.
	 */
	public static String getTxIndexNamePrefix() {
		if( StringUtil.isEmpty(elasticIndexPrefix))
			return "tx" ;
		else
			return String.join("_", elasticIndexPrefix, "tx");
	}
	
	public static String getDomainMetricIndexNamePrefix() {
		if( StringUtil.isEmpty(elasticIndexPrefix))
			return "domain_metric" ;
		else
			return String.join("_", elasticIndexPrefix, "domain_metric");
	}
	
	/**
	 * A prefix of prod with dateStr d gives prod_tx_d, and without a prefix the result is tx_d.
	 */
	public static String getTxIndexName(String dateStr) {
		if( StringUtil.isEmpty(elasticIndexPrefix))
			return String.join("_", "tx", dateStr);
		else
			return String.join("_", elasticIndexPrefix, "tx", dateStr);
	}
	
	public static String getAbnormalMasterIndexName() {
		if( StringUtil.isEmpty(elasticIndexPrefix))
			return "ai_abnormal_master" ;
		else
			return String.join("_", elasticIndexPrefix, "ai_abnormal_master");
	}
		
	/**
	 * Adds the postfix after an underscore, so a prefix of prod and a postfix of x give
	 * prod_ai_abnormal_data_x.
	 */
	public static String getAbnormalDataIndexName(String indexNamePostfix) {
		return getAbnormalDataIndexNamePrefix() + "_" + indexNamePostfix;
	}
	
	public static String getAbnormalDataIndexNamePrefix() {
		if( StringUtil.isEmpty(elasticIndexPrefix))
			return "ai_abnormal_data" ;
		else
			return String.join("_", elasticIndexPrefix, "ai_abnormal_data");
	}
			
	public static String getEventCurrentIndexName() {
		if( StringUtil.isEmpty(elasticIndexPrefix))
			return "event_current" ;
		else
			return String.join("_", elasticIndexPrefix, "event_current");
	}
	
	public static String getEventCurrentStatDetectionIdIndexName() {
		if( StringUtil.isEmpty(elasticIndexPrefix))
			return "event_current_stat_detection_id" ;
		else
			return String.join("_", elasticIndexPrefix, "event_current_stat_detection_id");
	}
	
	/**
	 * Both branches give the same shape: the unprefixed one concatenates with a literal
	 * underscore, and the other joins its parts.
	 */
	public static String getEventHistoryStatDetectionIdIndexName(String dateStr) {
		if( StringUtil.isEmpty(elasticIndexPrefix))
			return "event_history_stat_detection_id_" + dateStr;
		else
			return String.join("_", elasticIndexPrefix, "event_history_stat_detection_id", dateStr);
	}
	
	public static String getEventHistoryStatDetectionIdIndexNamePrefix() {
		if( StringUtil.isEmpty(elasticIndexPrefix))
			return "event_history_stat_detection_id";
		else
			return String.join("_", elasticIndexPrefix, "event_history_stat_detection_id");
	}
	
	public static String getEventHistoryIndexName(String dateStr) {
		if( StringUtil.isEmpty(elasticIndexPrefix))
			return "event_history_" + dateStr;
		else
			return String.join("_", elasticIndexPrefix, "event_history", dateStr);
	}
	
	public static String getEventHistoryIndexNamePrefix() {
		if( StringUtil.isEmpty(elasticIndexPrefix))
			return "event_history";
		else
			return String.join("_", elasticIndexPrefix, "event_history");
	}	
	
	public static String getAiAgentIndexName() {
		if( StringUtil.isEmpty(elasticIndexPrefix))
			return "ai_agent" ;
		else
			return String.join("_", elasticIndexPrefix, "ai_agent");
	}
	 
	public static String getAiPolicyIndexName() {
		if( StringUtil.isEmpty(elasticIndexPrefix))
			return "ai_policy" ;
		else
			return String.join("_", elasticIndexPrefix, "ai_security_policy");
	}

	public static String getAiAgentWorkerIndexName() {
		if( StringUtil.isEmpty(elasticIndexPrefix))
			return "ai_agent_worker" ;
		else
			return String.join("_", elasticIndexPrefix, "ai_agent_worker");
	}
	
	public static String getDomainMetricIndexName(String dateStr) {
		if( StringUtil.isEmpty(elasticIndexPrefix))
			return String.join("_", "domain_metric", dateStr);
		else
			return String.join("_",elasticIndexPrefix, "domain_metric", dateStr);
	}	
	
	/**
	 * Fills a null or empty dataDir with homeDir/data on demand, so the result is only meaningful
	 * once homeDir is set.
	 */
	public static String getDataDir() {
		if( StringUtil.isEmpty(dataDir))
			dataDir = homeDir + File.separator + "data" ;
		return dataDir;
	}
	
	/**
	 * With rootPath /r, product web and fileName m.xml, the result on a slash-separated system is
	 * /r/config/menu/web/m.xml. A product of config adds no subdirectory, and a null fileName ends
	 * the path at the directory. product must not be null, because equals is called on it.
	 */
	public static String getMenuDir(String userId, String rootPath, String product, String fileName) {
	    StringBuffer sbPath = new StringBuffer();
	    
	    sbPath.append(rootPath);
	    sbPath.append(File.separator).append("config");
        sbPath.append(File.separator).append("menu");
            
        if( !product.equals("config")) 
            sbPath.append(File.separator).append(product);
        
        if( fileName != null )
            sbPath.append(File.separator).append(fileName);
        
        return sbPath.toString();
	}
	
	/**
	 * A rootPath of /r and a userName of u1 give /r/config/tabitem/u1.properties on a
	 * slash-separated system.
	 */
	public static String getMenuTabItemFileName(String rootPath, String userName) {
		String realName =  rootPath +File.separator + "config"+ File.separator + "tabitem" +
	                    File.separator + userName +".properties";
		return realName;
	}

	/**
	 * A failure to create the directory is logged as a warning and does not stop startup.
	 */
	private static void checkDir() {
		try {
			Util.checkDir( getDataDir(), "create data directory : ", true);
		} catch(Exception e) {
		    logger.warn(e.getMessage(),e);
		}
	}
	
	/**
	 * Replaces the whole list, so calling it again reloads the allowed addresses.
	 */
	public static void loadConnectAuthority() {
		connectAuthority = AuthorityDAO.getAuthorityIps();
	}
	
	public static boolean validIp(String ip) {
		if( connectAuthority.size() == 0 )
			return true;

		for (String validIp : connectAuthority) {
			int starPos = validIp.indexOf('*');
			if( starPos > -1 ) {
				validIp = validIp.substring(0,starPos);
				if( ip.startsWith(validIp) ) {
					return true;
				}
			} else
				if( validIp.equals(ip) )
					return true;
		}
		
		return false ;
	}
	
	public static boolean isUnix() {
		return isUnix;
	}
	
	public static boolean isWindow() {
		if( isUnix == false )
			return true;
		else
			return false;
	}
		
	public static boolean isIntegrationServerStart() {
		return true;
	}
	
	/**
	 * Lower-cases the log4j_level item and acts only when it differs from prevLog4jlevel. That
	 * field starts as info, so a configured level of info leaves the root logger as it is.
	 * prevLog4jlevel is updated before the level is applied, so a failed apply is not retried for
	 * the same value.
	 */
	public static void setLog4JSetting() {
		String level = ConfigManager.getItem(ServerConfigDefine.LOG4J_LEVEL).getValue().toLowerCase();
		
		if( !level.equals(prevLog4jlevel) ){
		    logger.info("log4j setting changed level="+prevLog4jlevel + " to "+level);
			prevLog4jlevel = level;
		}else
			return;
		
		try{
		    Logger rootLogger = Logger.getRootLogger();

		    // The cast throws if the appender named A1 is of another type, and the catch below
		    // logs that as a warning.
		    DailyRollingFileAppender rollingFileAppender = (DailyRollingFileAppender) rootLogger.getAppender("A1");

		    if( rollingFileAppender == null ) {
		    	Console.printf(".. Warn : Rolling File Appender Fail..");
		    } else {
		    	// An unrecognised name leaves the root level unchanged, while prevLog4jlevel still
		    	// records it.
		    	if( level.equals("info"))
		    	    rootLogger.setLevel(org.apache.log4j.Level.INFO);
		    	else if( level.equals("warn"))
		    		rootLogger.setLevel(org.apache.log4j.Level.WARN);
		    	else if( level.equals("debug"))
		    		rootLogger.setLevel(org.apache.log4j.Level.DEBUG);
		    	else if( level.equals("all"))
		    		rootLogger.setLevel(org.apache.log4j.Level.ALL);
		    	else if( level.equals("error"))
		    		rootLogger.setLevel(org.apache.log4j.Level.ERROR);
		    	else if( level.equals("off"))
		    		rootLogger.setLevel(org.apache.log4j.Level.OFF);
		    	else if( level.equals("fatal"))
		    		rootLogger.setLevel(org.apache.log4j.Level.FATAL);
		    	else if( level.equals("trace"))
		    		rootLogger.setLevel(org.apache.log4j.Level.TRACE);
		    }
		} catch(Exception e) {
		    logger.warn(e.getMessage(),e);
		}
	}
}
