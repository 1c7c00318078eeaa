/*
 * A bound service that logs each lifecycle callback and gives binding clients a LocalBinder whose
 * getService returns this instance; onStartCommand and onUnbind keep the Service defaults.
 */
package welvevio.SuiShouJie;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service {
   public class LocalBinder extends Binder { // 本地服务就自己写一个binder继承Binder就可以了
	   /**
	    * Fixed string that clients holding the binder can read.
	    */
	   String stringToSend="I'm the test String";
       MyService getService() { // 获取本地service
           return MyService.this;
       }
   }
   
   /**
    * One binder per service instance; onBind returns this same object on every bind.
    */
   private final IBinder mBinder = new LocalBinder(); // new一个Binder
 
   @Override
   public IBinder onBind(Intent intent) {
	   Log.i("service", "onBind...");
       return mBinder;
   }
   
   @Override
   public void onCreate() {
       super.onCreate();
       Log.i("service", "onCreate...");
   }

   @Override
   public void onDestroy() {
       super.onDestroy();
       Log.i("service", "onDestroy...");
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
       Log.i("service", "onStartCommand...");
       return super.onStartCommand(intent, flags, startId);
   }
    @Override
   public boolean onUnbind(Intent intent) {
       Log.i("service", "onUnbind...");
       return super.onUnbind(intent);
   }
}
