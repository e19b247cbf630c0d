/*
 * Holds a static log level that configure sets and that gates every log method. Level 3 is chosen
 * when a given package is installed on the device; otherwise the debug flag gives 2 and its
 * absence gives 1. Below 3 each log method returns at once. At level 3 a method walks the given
 * thread's stack for the first frame whose class name contains "com.igaworks." and not "LogUtil",
 * shortens that class name to its simple name, and composes a message with it.
 */
package com.igaworks.displayad.common.util;

import android.content.Context;

public class Logger {
	
	/**
	 * Defaults to 1 before configure; only the value 3 lets the log methods proceed, so levels 1
	 * and 2 behave the same in this class.
	 */
	private static int logLevel = 1;

	public static void configure(Context context, boolean debug) {
		applyLogLevel(context, debug);
	}
	
	 public static void logException(Thread thread, Exception exception)
	 {
		 if(logLevel < 3)
			 return;
		 
		 thread.getStackTrace();
		 // Frames are ordered innermost first, so the loop stops at the innermost matching frame.
		 StackTraceElement[] traceElements = thread.getStackTrace();
		 String callerClassName = null;
		 String callerMethodName = null;
		 int callerLineNumber = 0;
	 
		 for (StackTraceElement traceElement : traceElements) {
			 if (!traceElement.getClassName().contains("LogUtil")) {
				 if (traceElement.getClassName().contains("com.igaworks.")) {
					 callerClassName = traceElement.getClassName();
					 callerMethodName = traceElement.getMethodName();
					 callerLineNumber = traceElement.getLineNumber();
					 break;
				 }
			 }
		 }
	 
		 try {
			 // "com.igaworks.displayad.Foo" becomes "Foo"; if no frame matched, the name is null
			 // and the NullPointerException is swallowed, leaving it null.
			 callerClassName = callerClassName.substring(callerClassName.lastIndexOf(".") + 1);
		 } catch (Exception e) { };
	 
		 StackTraceElement[] exTraceElements = exception.getStackTrace();
		 String msg = "Exception Spot :" + "\n\t" + callerClassName + "." + callerMethodName + " ( Line : "+callerLineNumber+" )";
		 msg = "Exception Message : " + "\n\t"+ exception.getMessage();
		 for (StackTraceElement exTraceElement : exTraceElements) {
			 String exClassName = exTraceElement.getClassName();
			 String exMethodName = exTraceElement.getMethodName();
			 int exLineNumber = exTraceElement.getLineNumber();
	 
			 msg = "\t(Method : "+ exMethodName + " , Line : "+ exLineNumber +" ) - " + exClassName;
		 }
	 }

	 public static void logInfo(Thread thread, String msg)
	 {
		 if(logLevel < 3)
			 return;
		 
		 String callerClassName = null;
		 String callerMethodName = null;
		 int callerLineNumber = 0;
		 
		 for (StackTraceElement stackTraceElement : thread.getStackTrace()) {
			 if (!stackTraceElement.getClassName().contains("LogUtil")) {
				 if (stackTraceElement.getClassName().contains("com.igaworks.")) {
					 callerClassName = stackTraceElement.getClassName();
					 callerMethodName = stackTraceElement.getMethodName();
					 callerLineNumber = stackTraceElement.getLineNumber();
					 break;
				 }
			 }
		 }
		 
		 try {
			 callerClassName = callerClassName.substring(callerClassName.lastIndexOf(".") + 1);
		 } catch (Exception e) { };
	
		 // A line of dashes is kept without the caller suffix; other text gains one, e.g. "load
		 // failed" becomes "load failed ( Foo.bar():42 )".
		 if(!msg.equals("------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------")){
			 msg = msg + " ( " + callerClassName + "." + callerMethodName + "():"+callerLineNumber+" )";
		 }
	 }
	 
	 public static boolean isDebugEnabled(){
		 // True only when the package lookup in applyLogLevel succeeded.
		 return logLevel == 3;
	 }
	 
	 private static void applyLogLevel(Context context, boolean convLevel) {
		 try {
			 // The lookup throws when the package is absent, and any exception falls back to the
			 // debug flag.
			 context.getPackageManager().getApplicationInfo("com.igaworks.adpopcorn.debug", 0);
			 logLevel = 3;
		 } catch (Exception e){ 
			 if(convLevel){
				 logLevel = 2;
			 } else {
				 logLevel = 1;
			 }
		 }
	 }
	 
	 
	 public static void logDebug(Thread thread, String msg) 
	 {
		 if(logLevel < 3)
			 return;
		 
		 String callerClassName = null;
		 String callerMethodName = null;
		 int callerLineNumber = 0;
		 
		 for (StackTraceElement stackTraceElement : thread.getStackTrace()) {
			 if (!stackTraceElement.getClassName().contains("LogUtil")) {
				 if (stackTraceElement.getClassName().contains("com.igaworks.")) {
					 callerClassName = stackTraceElement.getClassName();
					 callerMethodName = stackTraceElement.getMethodName();
					 callerLineNumber = stackTraceElement.getLineNumber();
					 break;
				 }
			 }
		 }
		 
		 try {
			 callerClassName = callerClassName.substring(callerClassName.lastIndexOf(".") + 1);
		 } catch (Exception e) { }
	
		 // Same separator rule and caller suffix as logInfo.
		 if(!msg.equals("------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------")){
			 msg = msg + " ( " + callerClassName + "." + callerMethodName + "():"+callerLineNumber+" )";
		 }

	 }
	 
	 public static void logError(Thread thread, String msg)
	 {
		 // Errors take the warning path, so the two are handled the same way.
		 logWarning(thread, msg);
	 }
	 
	 public static void logWarning(Thread thread, String msg)
	 {
		 if(logLevel < 3)
			 return;
		 
		 String callerClassName = null;
		 String callerMethodName = null;
		 int callerLineNumber = 0;
		 
		 for (StackTraceElement stackTraceElement : thread.getStackTrace()) {
			 if (!stackTraceElement.getClassName().contains("LogUtil")) {
				 if (stackTraceElement.getClassName().contains("com.igaworks.")) {
					 callerClassName = stackTraceElement.getClassName();
					 callerMethodName = stackTraceElement.getMethodName();
					 callerLineNumber = stackTraceElement.getLineNumber();
					 break;
				 }
			 }
		 }
		 
		 try {
			 callerClassName = callerClassName.substring(callerClassName.lastIndexOf(".") + 1);
		 } catch (Exception e) { };
	
		 if(!msg.equals("------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------")){
			 msg = msg + " ( " + callerClassName + "." + callerMethodName + "():"+callerLineNumber+" )";
		 }

	 
	 }
	 
	 public static void logTrace(Thread thread, String msg)
	 {

		 // Same level gate and caller lookup as the other log methods.
		 if(logLevel < 3)
			 return;
		 String callerClassName = null;
		 String callerMethodName = null;
		 int callerLineNumber = 0;
		 
		 for (StackTraceElement stackTraceElement : thread.getStackTrace()) {
			 if (!stackTraceElement.getClassName().contains("LogUtil")) {
				 if (stackTraceElement.getClassName().contains("com.igaworks.")) {
					 callerClassName = stackTraceElement.getClassName();
					 callerMethodName = stackTraceElement.getMethodName();
					 callerLineNumber = stackTraceElement.getLineNumber();
					 break;
				 }
			 }
		 }
		 
		 try {
			 callerClassName = callerClassName.substring(callerClassName.lastIndexOf(".") + 1);
		 } catch (Exception e) { };
	
		 if(!msg.equals("------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------")){
			 msg = msg + " ( " + callerClassName + "." + callerMethodName + "():"+callerLineNumber+" )";
		 }


	 
	 }
}
