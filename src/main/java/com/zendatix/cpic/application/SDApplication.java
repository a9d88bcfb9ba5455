/*
 * Sets up the process at start-up. It installs a crash handler, keeps the application context in a
 * static field for getAppContext, creates the Bluetooth access manager, initialises JPush, starts
 * CentralService, and then initialises the Baidu map SDK and xUtils. It also holds static state
 * shared across the app: the journey mode, a map left null here, and a stack of activities.
 */
package com.zendatix.cpic.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.zendatix.cpic.activity.MainActivity;
import com.zendatix.cpic.core.BluetoothAccessManager;
import com.zendatix.cpic.listeners.CentralService;
import com.zendatix.cpic.utilities.Logger;

import java.util.Map;
import java.util.Stack;

import org.xutils.x;

public class SDApplication extends Application {
    public static Context context;// 上下文
    public static int MYJOURNEYMODE = BluetoothAccessManager.MODE_IDLE;
	final private static String TAG = "SDApplication";
	public static Map<String,Long> map = null;
	
	/**
	 * 创建一个堆栈，存放activity，用于管理activity
	 */
	public static Stack<Activity> activityStack = new Stack<Activity>();
	/**
	 * 获取程序的Context
	 */
	public static Context getAppContext() {
        return context;
    }
	
    @Override
	public void onCreate()
	{
    	super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		// getAppContext returns null until this assignment runs.
		context = getApplicationContext();

		BluetoothAccessManager.sharedManager();

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		Intent intent = new Intent(SDApplication.this,CentralService.class);
		startService(intent);

		Logger.LogMessage("TAG","SDApplication  to CentralService");

		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		x.Ext.init(this);
	}

	/**退出app时结束所有activity
	 * 
	 */
	public static void finishAllActivity() {
		// pop takes the top of the stack, so the most recently pushed activity finishes first, and
		// the stack is left empty.
		while (activityStack.size() > 0) {
			activityStack.pop().finish();
		}
	}
	
	/**
	 * Finishes every stacked activity the same way, then kills the current process by its own pid.
	 */
	public static void closeApp(){
		while (activityStack.size() > 0) {
			activityStack.pop().finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.gc();
		System.exit(0);
	}
	
	@Override
	public void onTerminate(){
		super.onTerminate();
       	Logger.LogMessage("TAG","Terminate");
		// cleanUp runs only when a MainActivity instance is present.
		if (MainActivity.sharedInstance() != null) {
			MainActivity.sharedInstance().cleanUp();
		}
		Logger.LogMessage("TAG","Terminate");
	}
}
