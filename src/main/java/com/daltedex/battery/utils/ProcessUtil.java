/*
 * Collects other apps' running processes and kills them by pid, as background processes, and by
 * force-stopping the package. getRunningAppsList merges two sources into one map keyed by package
 * name: the AndroidProcesses library and ActivityManager's running-process list. Each candidate
 * passes through add2Map, which drops this app, whitelisted packages and invalid names.
 * killAllProcess then applies all three kill steps to every entry. The whitelist is a static map
 * shared by every caller, so packages added to it stay protected until clearWhiteList is called.
 */
package com.daltedex.battery.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessUtil {
	private static String TAG = "ProcessUtil";
    public static interface killAllProcessCallback {
    	public void Callback();
    }
    
    /**
     * The process scan and kills run on a new thread, so the caller returns at once and isn't told
     * when the work ends.
     */
    public static void killAllProcessInNewThread(final Context context) {
    	new Thread() {
    		public void run() {
    			super.run();
                HashMap<String, AppProcessInfo> allProcess = getRunningAppsList(context);
                killAllProcess(context, allProcess);
    		}
    	}.start();
    }
    
    /**
     * Runs the same scan and kills synchronously on the caller's thread.
     */
    public static void killAllProcessInUIThread(Context context) {
        HashMap<String, AppProcessInfo> allProcess = getRunningAppsList(context);
        killAllProcess(context, allProcess);
    }

    
	public static void killAllProcess(Context context, HashMap<String, AppProcessInfo> allProcess) {
		for (Map.Entry<String, AppProcessInfo> entry : allProcess.entrySet()) {
			AppProcessInfo processInfo = entry.getValue();
			// The three steps run in this order for each entry. An entry without a numeric pid
			// fails in killProcessByPid, which catches the error, and still gets the two
			// package-level kills.
			ProcessUtil.killProcessByPid(processInfo.pid);
			ProcessUtil.killBackgroundProcesses(context, processInfo.getPackageName());
			ProcessUtil.forceStop(context, processInfo.getPackageName());
		}
	}

    private static void killProcessByPid(String pid) {
        try {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric pid, which
            // the Throwable catch absorbs.
            Process.killProcess(Integer.parseInt(pid));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static void forceStop(Context context, String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        try {
            // forceStopPackage is looked up by reflection; when it is absent or the caller lacks
            // permission, the exception is printed and the package is left running.
            Method method = ActivityManager.class.getMethod("forceStopPackage", new Class[] { String.class });
            method.invoke(am, pkg);
			Log.d(TAG, "forceStop pkg =" + pkg);
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException | SecurityException e) {
            e.printStackTrace();
        } 
    }

    @SuppressLint("NewApi")
	private  static void killBackgroundProcesses(Context context, String pkg) {
        ActivityManager atyManager = (ActivityManager) 
        		context.getSystemService(Context.ACTIVITY_SERVICE);
        // killBackgroundProcesses only ends processes the system considers in the background.
        atyManager.killBackgroundProcesses(pkg);
    }
    
    public static HashMap<String, AppProcessInfo> getRunningAppsList(Context context) {
    	HashMap<String, AppProcessInfo> allProcess = new HashMap<String, AppProcessInfo>();
    	
		// Library results go in first. Because the map is keyed by package name, a later entry
		// from ActivityManager for the same package replaces this one and its pid.
		for (AndroidAppProcess appProcess : getAndroidAppProcesses(context)) {
			String name = appProcess.getPackageName();
			String pid = String.valueOf(appProcess.pid);
			add2Map(context, allProcess, new AppProcessInfo(pid, name));
		}
		
		List<RunningAppProcessInfo> runningProcesses = getRunningAppProcesses(context);
		for (RunningAppProcessInfo processInfo : runningProcesses) {
    		// getAppProcessInfo may return an entry with a null package name; add2Map rejects
    		// those as invalid.
    		AppProcessInfo info = getAppProcessInfo(context, processInfo);
    		if(info != null){
    			add2Map(context, allProcess, info);
    		}
    	}
   	 	
		
		// Few processes found: add common apps if they are installed
		if(allProcess.size() <= 2) {

            if(PackageUtil.isAppInstalled(context, "com.tencent.mm")) {
                AppProcessInfo process = new AppProcessInfo();
                process.setPackageName("com.tencent.mm");
                add2Map(context, allProcess, process);
            }
            if(PackageUtil.isAppInstalled(context, "com.taobao.taobao")) {
                AppProcessInfo process = new AppProcessInfo();
                process.setPackageName("com.taobao.taobao");
                add2Map(context,allProcess,process);
            }
            if(PackageUtil.isAppInstalled(context, "com.eg.android.AlipayGphone")) {
                AppProcessInfo process = new AppProcessInfo();
                process.setPackageName("com.eg.android.AlipayGphone");
                add2Map(context,allProcess,process);
            }
            if(PackageUtil.isAppInstalled(context, "com.autonavi.minimap")) {
                AppProcessInfo process = new AppProcessInfo();
                process.setPackageName("com.autonavi.minimap");
                add2Map(context,allProcess,process);
            }
            if(PackageUtil.isAppInstalled(context, "com.jingdong.app.mall")) {
                AppProcessInfo process = new AppProcessInfo();
                process.setPackageName("com.jingdong.app.mall");
                add2Map(context,allProcess,process);
            }
            if(PackageUtil.isAppInstalled(context, "com.ss.android.article.news")) {
                AppProcessInfo process = new AppProcessInfo();
                process.setPackageName("com.ss.android.article.news");
                add2Map(context,allProcess,process);
            }
            if(PackageUtil.isAppInstalled(context, "com.tencent.mobileqq")) {
                AppProcessInfo process = new AppProcessInfo();
                process.setPackageName("com.tencent.mobileqq");
                add2Map(context,allProcess,process);
            }
            if(PackageUtil.isAppInstalled(context, "com.baidu.BaiduMap")) {
                AppProcessInfo process = new AppProcessInfo();
                process.setPackageName("com.baidu.BaiduMap");
                add2Map(context,allProcess,process);
            }
		}

        return allProcess;
    }
    
    /**
     * Order matters only for clarity: null entries are dropped first so the later checks can call
     * getPackageName. Each kept entry overwrites any earlier one with the same package name.
     */
    private static void add2Map(Context context, HashMap<String, AppProcessInfo> allProcess, AppProcessInfo appProcess) {
		if (appProcess == null) {
			return;
		}
		
        if(isSelf(context, appProcess)) {
            return;
        }
        
		if (isInWhiteList(appProcess)) {
			return;
		}

		if (isInvalidatePackage(appProcess)) {
			return;
		}
		
		allProcess.put(appProcess.getPackageName(), appProcess);
    }
    
    private static AppProcessInfo getAppProcessInfo(Context context, RunningAppProcessInfo processInfo) {
        AppProcessInfo appProcessInfo = null;
        if (processInfo != null) {
        	try {
        		appProcessInfo = new AppProcessInfo();
                appProcessInfo.setPid(String.valueOf(processInfo.pid));

                String[] pkgList = processInfo.pkgList;
                int uid = processInfo.uid;
                // A process can host several packages, so the first one whose installed uid equals
                // the process uid is taken as its owner. If none match, or any lookup throws
                // NameNotFoundException, the entry keeps only its pid.
                for (int i = 0; i < pkgList.length; i++) {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgList[i],
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                    if (info.uid == uid) {
                        appProcessInfo.setPackageName(info.packageName);
                        return appProcessInfo;
                    }
                }
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
        }
       
		return appProcessInfo;
    }

	private static List<RunningAppProcessInfo> getRunningAppProcesses(Context context) {
		ActivityManager atyManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return atyManager.getRunningAppProcesses();
	}
	
	private static List<AndroidAppProcess> getAndroidAppProcesses(Context context) {
		return AndroidProcesses.getRunningAppProcesses();
	}

    /**
     * Keyed by package name, so adding a second entry for the same package replaces the first.
     */
    static HashMap<String, AppProcessInfo> mWhiteList = new HashMap<String, AppProcessInfo>();

    public static void addWhiteList(AppProcessInfo appProcess) {
        String packageName = appProcess.getPackageName();
        mWhiteList.put(packageName, appProcess);
    }


    /**
     * Returns the live map, so changes made through it change which packages add2Map skips.
     */
    public static HashMap<String,AppProcessInfo> getmWhiteList(){

        return mWhiteList;
    }

	public static void clearWhiteList() {
		mWhiteList.clear();
	}

	/**
	 * pid is held as a String and may be null or non-numeric; killProcessByPid parses it and
	 * tolerates failure.
	 */
	public static class AppProcessInfo {
		public AppProcessInfo() {
		}
		
		public AppProcessInfo(String pid, String packageName) {
			this.pid = pid;
			this.packageName = packageName;
		}

        public AppProcessInfo(String packageName) {
            this.packageName = packageName;
        }

		private String pid;
		private String packageName;

		public String getPid() {
			return pid;
		}

		public void setPid(String pid) {
			this.pid = pid;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}
	}
	
	public static boolean isInWhiteList(AppProcessInfo appProcess) {
		String packageName = appProcess.getPackageName();
		
		if (mWhiteList.containsKey(packageName)) {
			return true;
		}
		
		return false;
	}


    private static boolean isSelf(Context context,AppProcessInfo appProcess){
        String packageName = appProcess.getPackageName();
        // An empty name is not treated as this app, so it falls through to the invalid-name check
        // in add2Map.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return packageName.equals(PackageUtil.getPackageName(context));
    }

	private static boolean isInvalidatePackage(AppProcessInfo appProcess) {
		String pName = appProcess.getPackageName();

		// Empty names, names starting with a slash or backslash (path-like process names), and
		// names that Utils.isValidatePackageName rejects are all treated as invalid.
		if (TextUtils.isEmpty(pName)) {
			return true;
		}
		
		if (pName.startsWith("\\")) {
			return true;
		}
		
		if (pName.startsWith("/")) {
			return true;
		}
		
		if (!Utils.isValidatePackageName(pName)) {
			return true;
		}
		
		return false;
	}
    
    /**
     * Scans every installed package and adds those that match a fixed set of names, compared
     * case-insensitively, through the same add2Map filters.
     */
    public static void SuperAppAvilible(Context context ,HashMap<String, AppProcessInfo> allProcess) {
        PackageManager manager = context.getPackageManager();

        List<PackageInfo> packageInfo = manager.getInstalledPackages(0);
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                String pName = packageInfo.get(i).packageName;

                if (pName.equalsIgnoreCase("com.tencent.mm")
                        || pName.equalsIgnoreCase("com.tencent.qqlite")
                        || pName.equalsIgnoreCase("com.tencent.mobileqq")
                        || pName.equalsIgnoreCase("com.eg.android.AlipayGphone")
                        || pName.equalsIgnoreCase("com.taobao.taobao")
                        || pName.equalsIgnoreCase("com.ss.android.article.news")
                        || pName.equalsIgnoreCase("com.jingdong.app.mall")
                        ) {
                    ProcessUtil.AppProcessInfo pk = new ProcessUtil.AppProcessInfo();
                    pk.setPackageName(pName);
                    // The pid field is set to the package name, which killProcessByPid can't
                    // parse, so only the package-level kills act on these entries.
                    pk.setPid(pName);
                    ProcessUtil.add2Map(context, allProcess, pk);
                }
            }
        }

    }

    private List<ProcessUtil.AppProcessInfo> getDefaultRunningApps(){
        return null;
    }
}
