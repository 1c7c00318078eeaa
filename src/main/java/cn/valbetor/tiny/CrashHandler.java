/*
 * Process-wide handler for uncaught exceptions. init stores the context, saves the previous
 * default handler and installs this singleton. On a crash, uncaughtException writes a timestamped
 * .trace file under PATH holding the time, app version, device model, SDK, screen size and free
 * memory, followed by the stack trace. It then logs the trace and kills the process. init must run
 * first because the dump reads mContext.
 */
package cn.valbetor.tiny;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";
	
	private static final String FILE_NAME = "crash";
 
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    //CrashHandler实例
    private static CrashHandler INSTANCE = new CrashHandler();
    //程序的Context对象
    private Context mContext;
    
    /**
     * Files are named crash, then a 14-digit yyyyMMddHHmmss stamp, then .trace; two crashes in the
     * same second share a name, and FileWriter overwrites the earlier file.
     */
    private static final String FILE_NAME_SUFFIX = ".trace";
    
    /**
     * Resolved once at class load and ends with a slash, so FILE_NAME can be appended directly.
     */
    public static final String PATH = Environment.getExternalStorageDirectory().getPath()+"/tiny/log/";
    
    public boolean initialized=false;
 
    
    /** 保证只有一个CrashHandler实例 */
    private CrashHandler() {
    }
 
    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }
     
    /**
     * 初始化
     */
    public void init(Context context) {
        mContext = context;
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        
        context.getPackageName();
        initialized=true;
       System.out.println(TAG + " initialized...");
    }
     
    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    public void uncaughtException(Thread thread, Throwable ex) {
    	System.out.println(TAG + " " + PATH);
    
		try {
			System.out.println(TAG + " addIDELog");
			dumpExceptionToSDCard(ex);
			System.out.println(TAG + " dumpExceptionToSDCard" );
			uploadExceptionToServer(ex);
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(TAG + " " + e.getMessage());
		}
		
		// The trace reaches logcat under tag crash1 whether or not the file was written.
		Log.e("crash1",Log.getStackTraceString(ex));
		//关掉程序
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
    }
 
    
    /**
     * 导出异常信息 到sd卡
     * @throws IOException 
     */
    public void dumpExceptionToSDCard(Throwable ex) throws IOException {
 
        //如果SD卡不存在或无法使用，则无法写入到SD卡日志中，在控制台打印并返回
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // When external storage is not mounted, nothing is written and the crash is only
            // logged by the caller.
            Log.w(TAG, "sdcard unmounted,skip dump exception");
            return;
        }
     
        File dir = new File(PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
         
        long current = System.currentTimeMillis();
        // HH gives a 24-hour stamp, so morning and evening crashes do not collide.
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(current));
        
        File file = new File(PATH + FILE_NAME + time
                + FILE_NAME_SUFFIX);
       
        System.out.println(file.toString());
        // Any failure, including PackageManager.NameNotFoundException from dumpPhoneInfo, is
        // caught here and only logged.
        try{
        	PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println(time);
            dumpPhoneInfo(pw);
            pw.println();
            ex.printStackTrace(pw);
            pw.close();
        }catch(Exception e){
        	Log.e(TAG, "dump crash info failed");
        }
    }
     
   
 
    /**
     *  收集手机的一些信息
     */
    private void dumpPhoneInfo(PrintWriter pw) throws PackageManager.NameNotFoundException {
        // Reads through mContext, so this fails if init was never called.
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        pw.print("App Version: ");
        pw.print(pi.versionName);
        pw.print('_');
        pw.println(pi.versionCode);
         
        pw.println();
	     // 手机型号
	     pw.print("手机型号 : " + android.os.Build.MODEL);
	     pw.println();
	     // SDK版本
	     pw.print("系统信息 : " +  android.os.Build.VERSION.SDK + "," + android.os.Build.VERSION.RELEASE);
	     pw.println();
	 	 pw.print("宽*高 : " + getHeightAndWidth());
		 pw.println();
		 pw.print("可用内存大小  : " + getAvailMemory());
         pw.println();
		
    }
    
    private void uploadExceptionToServer(Throwable ex) {
    	  System.out.println(TAG + " reportting error to UMENG...");
    	  System.out.println(TAG + " report done...");
    }
    
    private String getAvailMemory() {
		// Formatter.formatFileSize turns availMem in bytes into a localized human-readable size.
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		// 将获取的内存大小规格化
		return Formatter.formatFileSize(mContext, mi.availMem);

	}

	/**
	 * Returns the default display's size as width*height, for example 1080*1920.
	 */
	public String getHeightAndWidth() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		return width + "*" + height;

	}
    
}
