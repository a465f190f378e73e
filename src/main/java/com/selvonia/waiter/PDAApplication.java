package com.selvonia.waiter;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.selvonia.waiter.common.AppConstants;
import com.selvonia.waiter.objects.MasterDO;

/**
 * The application: keeps the context that SharedPrefUtils reads, and sets up the master data and
 * fonts that the screens expect before any of them starts.
 */
public class PDAApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is kept, not an activity's, so a screen is not held in memory
        // after it closes.
        context = getApplicationContext();
        // A fresh MasterDO is set before any screen starts, because the screens read from it.
        AppConstants.getInstance().setMasterDO(new MasterDO());
        AppConstants.type = Typeface.DEFAULT;
        AppConstants.type_bold = Typeface.DEFAULT_BOLD;
    }
}
