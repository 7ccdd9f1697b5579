// Stand-in for TalkingData analytics (com.tendcloud.tenddata.TCAgent), for this build: the analytics
// service cannot be reached here, so starting the agent and the crash-report switch are only
// written to the log (tag "TDLog") when LOG_ON is set.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {

    private static final String TAG = "TDLog";

    /** Writes the agent's actions to the log. */
    public static boolean LOG_ON = true;

    public static void init(Context context) {
        if (LOG_ON) {
            Log.i(TAG, "TCAgent init for " + context.getPackageName());
        }
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
        if (LOG_ON) {
            Log.i(TAG, "TCAgent report uncaught exceptions: " + enabled);
        }
    }
}
