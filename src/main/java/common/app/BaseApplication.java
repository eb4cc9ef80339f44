package common.app;

import android.app.Application;

/**
 * The application class that the app's own one builds on.
 */
public class BaseApplication extends Application {
}
