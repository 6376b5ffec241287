/*
 * Reports crashes and caught exceptions to a remote endpoint, then hands uncaught exceptions on. A
 * single instance keeps the first context it is given and the default handler that was installed
 * when it was created. sendSync and sendAsync start sender threads. submitReport builds the
 * request, adds any pending running report from ReportStore, posts to /cpi/crash, saves the report
 * locally whenever it is not accepted, and sets finished, which sendSync polls. uncaughtException
 * sends the first crash synchronously, then passes control to userHandler after two seconds or to
 * the previous default handler.
 */
package com.testin.agent.core;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;
import com.testin.agent.model.RequestBody;
import com.testin.agent.report.CrashReport;
import com.testin.agent.report.ReportStore;
import com.testin.agent.util.CommonUtils;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.NetworkUtils2;
import com.testin.agent.util.ReportHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler2 implements Thread.UncaughtExceptionHandler{
	
	/**
	 * Set by submitReport on the sending thread and polled by sendSync; volatile makes the write
	 * visible to the waiting thread.
	 */
	volatile boolean finished = false;
	/** Set once an uncaught exception is being reported, so a later one does not report again. */
	volatile boolean crashReported = false;
	/**
	 * When true, sendAsync does nothing; sendSync does not check it.
	 */
	boolean closed = false;
	private Thread.UncaughtExceptionHandler defaultHandler;
	Context context;
	public static TestinUncaughtExceptionHandler userHandler;
	private static CrashHandler2 instance;
	private CrashHandler2(Context context){
		this.context = context;
		// Captured at construction so uncaughtException can fall back to the handler that was
		// active earlier.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	/**
	 * Lazy singleton: the context from the first call is kept and later arguments are ignored.
	 */
	public static CrashHandler2 getInstance(Context context){
		if(null == instance){
			instance = new CrashHandler2(context);
		}
		return instance;
	}
	
	// Lets the sender threads reach the private submitReport
	static void sendReport(CrashHandler2 handler, CrashReport report) {
		handler.submitReport(report);
	}
	
	private void submitReport(CrashReport report) {
		RequestBody body = new RequestBody();
		ReportStore store = new ReportStore(this.context);
		RequestBody cRunningReport = store.getRunningReport();
		
		// Sends only when a network is up and either Wi-Fi is on or the config allows other
		// networks; otherwise the report is saved and finished is set at once.
		if(NetworkUtils2.isNetworkAvailable(this.context)&&( CommonUtils.isWifi() || !AgentConfig.config.isReportOnlyWifi()))
		{

			// Type 10 is sent as "submit" crash data and 11 as "exception" data; any other type
			// leaves the body without type or data, and it is still posted.
			switch(Integer.valueOf(report.getType())){
				case 10:
					body.setType("submit");
					body.setData(ReportHelper.toCrashData(report));
					break;
				case 11:
					body.setType("exception");
					body.setData(ReportHelper.toExceptionData(report));
					break;
			}
			
			JSONArray reports = new JSONArray();
			reports.put(body.toJson());
			// The stored running report goes in the same batch, so its success or failure is
			// recorded with this request's outcome.
			if(cRunningReport!=null)
				reports.put(cRunningReport.toJson());	
			try{
				CommonUtils.updateTimestamp(null);
				int timeout = DeviceUtils.getTimeout(context);
				String result = HttpSender.post(NetworkUtils2.getUrl("/cpi/crash"), reports.toString(), "submore",timeout);
				if(TextUtils.isEmpty(result))
				{
					// Keep the report locally when the server gave no answer
					ReportHelper.save(context, report);
					return;
				}
				JSONObject tmp = new JSONObject(result);
				// "en" 0 means accepted. Any other value saves the report, and a missing field
				// makes getInt throw, so the catch saves it instead.
				int en = tmp.getInt("en");
				switch(en){
				case 0 :
					if(cRunningReport!=null)
					store.onSubmitSuccess(-1);
					break;
					default :
						ReportHelper.save(context, report);	
						if(cRunningReport!=null)
							store.onSubmitFailure(-1);
						break;
				}
			}catch(Exception e){
				ReportHelper.save(context, report);	
				reportException(e);
			}finally{
				// Set in finally so a waiting sendSync is released even when the post or the parse
				// throws.
				finished=true;
			}
		}
		else
		{
			ReportHelper.save(context,report);
			finished=true;
		}
	}	
	
	
	/**
	 * Posts the stack trace of an exception caught inside the SDK with a 30000 ms timeout, using
	 * AgentConfig.context rather than the instance context; every failure is swallowed.
	 */
	public static void reportException(Exception e){
		try{
			if(CommonUtils.isWifi() || !AgentConfig.config.isReportOnlyWifi()){
				JSONObject exception = new JSONObject();
				exception.put("et", CommonUtils.getStackTraceString(e));
				String send = exception.toString();
				if(NetworkUtils2.isNetworkAvailable(AgentConfig.context)){
					HttpSender.post(NetworkUtils2.getUrl("/cpi/crash"), send, "sdkcatch",30000);
				}
			}
		}catch(Exception e2){
		}
	}
	
	// Blocks until the sender thread has finished
	public void sendSync(int type,String message,String crashTime){
		
		
		if(context==null){
			reportException(new Exception("mContext is null"));
			return;
		}
		CommonUtils.updateTimestamp(null);
		
		// Cleared first, so a report that an async send finished earlier does not end the wait.
		finished = false;
		Thread t = new SyncSender(this, type, message, crashTime);
		t.start();
		// Polls every millisecond with no timeout, so the caller stays blocked until submitReport
		// sets finished.
		while(!finished){
			try {
				Thread.sleep(1);
			} catch (Exception e) {
				reportException(e);
			}
		}
	}
	
	public void sendAsync(int type,String message,String crashTime){
		
		// Unlike sendSync, a null context returns without reporting anything.
		if(context==null||closed) return;
		
		CommonUtils.updateTimestamp(null);
		
		Thread t = new AsyncSender(this, type, message, crashTime);
		t.start();
	}
	

	
	@Override    
    public void uncaughtException(Thread thread, Throwable ex) { 
		// Once an uncaught exception has been reported, a later one kills the process without
		// sending again. Reports of caught exceptions (sendAsync) don't count.
		if(crashReported){
			Process.killProcess(Process.myPid());
		}
		else{
			crashReported = true;
			// Passes type 0 and an empty crash time, and blocks until the send finishes.
			this.sendSync(0,CommonUtils.getStackTraceString(ex),"");
		}
		if(userHandler!=null)
		{
			// Waits two seconds before the user handler runs; when a user handler is set, the
			// previous default handler is not called.
			try{Thread.sleep(2000);}catch(Exception e){reportException(e);}
			userHandler.testinUncaughtException();
			
		}else if(defaultHandler!=null)
	        defaultHandler.uncaughtException(thread, ex);
    } 
}
