/* Stand-in for the old Crashlytics crash reporter, which no registry serves: it logs what it is handed. */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
