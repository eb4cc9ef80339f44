/*
 * Lazily creates a single provider, and through it a single Firebase-backed analytics logger built
 * with the application instance. Callers reach the logger only through getInstance().getLogger().
 */
package ua.midalor.android.app;

import ua.midalor.android.app.analytics.AnalyticsLogger;
import ua.midalor.android.app.analytics.FirebaseAnalyticsLogger;

public class AnalyticsProvider {

    private AnalyticsLogger logger;

    private static AnalyticsProvider instance;

    private AnalyticsProvider() {}

    private AnalyticsLogger createLogger(){
        // AtbMarketApplication.getInstance throws IllegalStateException until the application
        // object has been constructed, so the first getLogger call must come after that.
        return new FirebaseAnalyticsLogger(AtbMarketApplication.getInstance());
    }

    public static AnalyticsProvider getInstance(){
        if(instance == null){
            instance = new AnalyticsProvider();
        }
        return instance;
    }

    public AnalyticsLogger getLogger(){
        if(logger == null){
            logger = createLogger();
        }
        return logger;
    }
}
