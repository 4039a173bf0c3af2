/*
 * Stores the application context in a static field during onCreate so getAppContext can hand it
 * out; it is null before then.
 */
package br.com.cyroto.radio102fmdebraganca.helpers;

import android.app.Application;
import android.content.Context;

public class DefaultApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
