package com.quavilix.seculogic.log;

import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.config.Config;

import java.io.PrintWriter;

/**
 * Prints timestamped lines to stdout when Config.isConsoleEnable is set. Lines are written to a
 * file only while the matching writer is non-null.
 */
public class SecurityLogger {

	
	
	private static String prevJsonDate=null;
	private static PrintWriter pwJson=null;
	private static String prevLogDate=null;
	private static PrintWriter pwLog=null;
	
	public static void writeLog (Object msg){
		printMessage(msg);
	}
	
	public static void writeJson (Object msg){
		printJsonMessage(msg);
	}
	
	
	private static void printJsonMessage(Object stdout) {
		if (Config.isConsoleEnable)
			System.out.println("["+TimeUtil.getDateTime("yyyy-MM-dd HH:mm:ss")+"] "+stdout);
        try {
        	todayJosnFile();
        	if(pwJson!=null){
        		// The file line has no timestamp prefix, unlike the console line.
        		synchronized (pwJson) {
                	pwJson.println(stdout);
                	pwJson.flush();
				}
        	}
        } catch (Exception ex) {
        }
   }
	
	
	 private static void printMessage(Object stdout) {
	        if (Config.isConsoleEnable)
	           System.out.println("["+TimeUtil.getDateTime("yyyy-MM-dd HH:mm:ss")+"] "+stdout);
	        try {
	        	todayLogFile();
	        	if(pwLog!=null){
	        		synchronized (pwLog) {
	                	pwLog.println(stdout);
	        			pwLog.flush();
					}
	        	}
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }
	   }
	
	private static synchronized void todayJosnFile(){
		
	}
	
	private static synchronized void todayLogFile(){
		
	}
}
