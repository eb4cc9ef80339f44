/*
 * Application subclass that records itself in a static field and runs app setup and then the base
 * startup on the main thread. It also starts a background thread that initializes the Volley queue
 * and the action-id manager. getInstance gives other code the application object and throws until
 * the constructor has run.
 */
package ua.midalor.android.app;

import android.os.StrictMode;

import app.services.Constants;
import app.data.remote.ActionIdsManager;
import app.services.core.remote.AppSetup;
import app.data.remote.VolleyQueue;
import common.app.BaseApplication;

public class AtbMarketApplication extends BaseApplication {

	private static AtbMarketApplication instance;

    public AtbMarketApplication() {
        // Set in the constructor, so getInstance already works before onCreate.
        instance = this;
    }

    public static AtbMarketApplication getInstance(){
        if (instance == null){
            throw new IllegalStateException("Application is not initialized.");
        }
        return instance;
    }

	@Override
	public void onCreate() {
        AppSetup.init(this);
        // Runs only when Constants.FALSE is true. It then logs disk and network use on the main
        // thread and kills the process on leaked SQLite objects.
        if(Constants.FALSE) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads().detectDiskWrites().detectNetwork()
                    .penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
        }
		super.onCreate();
        instance = this;
        // onCreate returns without waiting for the Volley queue and the action-id manager to
        // finish initializing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VolleyQueue.init(AtbMarketApplication.this);
                ActionIdsManager.getInstance(AtbMarketApplication.this);
            }
        }).start();
    }
}
