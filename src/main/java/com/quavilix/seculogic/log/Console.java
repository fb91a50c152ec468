package com.quavilix.seculogic.log;

import com.quavilix.common.util.StringUtil;
import com.quavilix.common.util.TimeUtil;
import com.quavilix.seculogic.config.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Static logger that writes each line to stdout when Config.isConsoleEnable is set, and to a daily
 * file under Config.homeDir/logs.
 */
public class Console {
        public static String FQCN = Console.class.getName();
        private static String prevDate = null;
        private static PrintWriter pw = null;

        /**
         * A null message is logged as the literal text "null", never skipped.
         */
        public static void debug(Object msg){
                if(msg!=null)
                        logMessage(Level.DEBUG, msg, false);
                else
                        logMessage(Level.DEBUG, "null", false);
        }
        public static void info(Object msg){
        	if(msg!=null)
                logMessage(Level.INFO, msg, false);
        	else
        	logMessage(Level.INFO, "null", false);
        }

        public static void warn(Object msg){
                if(msg!=null)
                        logMessage(Level.WARN, msg, false);
                else
                        logMessage(Level.WARN, "null", false);
        }

        public static void trace(Object msg){
                if(msg!=null)
                        logMessage(Level.TRACE, msg, false);
                else
                        logMessage(Level.TRACE, "null", false);
        }

        public static void error(Object msg){
                if(msg!=null)
                        logMessage(Level.ERROR, msg, false);
                else
                        logMessage(Level.ERROR, "null", false);

        }

        private static void logMessage(Level inLevel, Object msg, boolean bStdout) {

                // Messages below the configured level return before the stack walk, so the walk is
                // only paid for messages that are written.
                if(inLevel.isGreaterOrEqual(Config.LogLevel))
                {

                        // The Throwable is created inside this class, so Console frames head the
                        // trace and extract never returns null here. The first element is the
                        // caller of debug/info/etc.
                        StackTraceElement[] ste = extract(new Throwable(), FQCN, 10);
                        // Only the first caller frame outside this class is used
                        for(StackTraceElement value : ste)
                        {
                                StackTraceElement element = value;
                                StringBuffer MessageForrmat = new StringBuffer();
                                
                              	
                                MessageForrmat.append(" "+inLevel.toString()+" ");
                                // With no package dot, the class name and its opening bracket are
                                // left out and only ".java:line]" is written.
                                int lastPos = element.getClassName().lastIndexOf(".");
                                if(lastPos > -1)
                                {
                                	String className  = element.getClassName();
                                	int totalLen = className.length();
                                    MessageForrmat.append(" ["+className.substring(lastPos+1, totalLen)+"");
                                }
                                MessageForrmat.append(".java:"+element.getLineNumber()+"] ");
                                MessageForrmat.append(msg);

                                // Resulting line: "[yyyy-MM-dd HH:mm:ss] INFO  [Foo.java:42] msg".
                                // The level is padded with one space on each side, and the
                                // class-name part adds another.
                                String finalMsgStdout = "["+TimeUtil.getDateTime("yyyy-MM-dd HH:mm:ss")+"]"+MessageForrmat.toString();
                                
                                printMessage(finalMsgStdout);
                                break;
                        }
                }
        }
        

         private static void printMessage(String finalMsgStdout) {
         
                        if(Config.isConsoleEnable)
                                System.out.println(finalMsgStdout);

                        // File errors are swallowed so that logging never throws into callers.
                        // Console output has already happened by this point.
                        try {
                                todayLogFile();
                                if(pw!=null){
                                        // Locking on the writer keeps lines from concurrent
                                        // threads from interleaving.
                                        synchronized (pw) {
                                                pw.println(finalMsgStdout);
                                                pw.flush();
                                        }
                                }
                        }catch(Exception ex) {
                        }

        }

         /**
          * Opens a file on first use and again whenever the yyyyMMdd date changes. It is
          * synchronized so only one thread swaps the writer.
          */
         private static synchronized void todayLogFile() {
                 String currDate = StringUtil.longTodate(System.currentTimeMillis(), "yyyyMMdd");
                 boolean openFile = false;
                 if(prevDate == null){
                         openFile = true;
                 }

                 if(!openFile) {
                         // Check daily in program
                         if(!prevDate.equals(currDate))
                         {
                               openFile = true;
                         }
                 }

                 if(!openFile) {
                         return;
                 }

                 // prevDate is set before the open, so a failed open is not retried until the date
                 // changes. Until then pw stays null and only stdout receives output.
                 prevDate = currDate;
                 String logFileName = Config.homeDir + File.separator + "logs" +File.separator +"quavilixConsole_"+currDate+ ".log";

                 if(pw!=null){
                         try {
                                 pw.close();
                         } catch (Exception e) {
                         }
                 }
                 try {
                         // Append mode makes a restart on the same day continue the existing file.
                         // FileWriter does not create the logs directory.
                         pw = new PrintWriter(new FileWriter(logFileName, true));
                 } catch (Exception e) {
                         pw=null;
                 }
         }


         /**
          * Returns up to maxDepth frames that follow the first contiguous run of framework frames.
          * It returns null for a null Throwable or when no framework frame exists. If only
          * framework frames exist, the array is empty.
          */
         public static StackTraceElement[] extract(Throwable t, String fqnOfInvokingClass, int maxDepth) {

             if (t == null)
               return null;

             StackTraceElement[] steArray = t.getStackTrace();

             StackTraceElement[] callerDataArray;
             int found = -1;
             for (int i = 0; i < steArray.length; i++) {
               if (Console.isInFrameworkSpace(steArray[i].getClassName(), fqnOfInvokingClass)) {
                 found = i + 1;
               } else {
                 if (found != -1) {
                   break;
                 }
               }
             }
             if (found == -1) {
               return null;
             } else {
               // found is the index of the first frame after the last framework frame

               int availableDepth = steArray.length - found;
               int desiredDepth = (maxDepth < availableDepth) ? maxDepth : availableDepth;
               callerDataArray = new StackTraceElement[desiredDepth];
               for (int i = 0; i < desiredDepth; i++) {
                 callerDataArray[i] = steArray[found + i];
               }
               return callerDataArray;
             }
           }

         public static boolean isInFrameworkSpace(String currentClass, String fqnOfInvokingClass) {
                 if (currentClass.equals(fqnOfInvokingClass)) {
                   return true;
                 }
                 // Frames of these two exact class names are skipped as well as the invoking
                 // class.
                 if (currentClass.equals("org.apache.log4j.Category") || currentClass.equals("com.quavilix.common.log")) {
                   return true;
                 }
                 return false;
        }



         public static void printf(Object... inMsg) {

                 StringBuffer MessageForrmat = new StringBuffer();

                 MessageForrmat.append("[" + TimeUtil.getDateTime("yyyy-MM-dd HH:mm:ss")+ "] ");
                 if (inMsg != null) {

                         // A null element throws NullPointerException from toString. Elements are
                         // joined with "," and no space, e.g. printf("a", 1) gives "[time] a,1".
                         // Output goes to stdout only.
                         MessageForrmat.append(Arrays.stream(inMsg).map(Object::toString).collect(Collectors.joining(",")));
                         System.out.println(MessageForrmat.toString());

                 } else {
                         // Reached only when a null array itself is passed, e.g. printf((Object[])
                         // null).
                         MessageForrmat.append("[" + "null" +"]");
                         System.out.println(MessageForrmat.toString());
                 }
         }


         /**
          * These checks test equality with the configured level value, not a threshold. Each is
          * true only for exactly that level.
          */
         public static boolean isDebug() {
           return Config.LogLevel.toInt()  == 10000 ;
         }

         public static boolean isTrace() {
           return Config.LogLevel.toInt()  == 5000 ;
         }
         public static boolean isInfo() {
                 return Config.LogLevel.toInt()  == 20000 ;
         }

}
