// Stand-in for the Logentries Android logger (a remote log service): messages go to
// android.util.Log under the tag "Logentries"; nothing is sent over the network, so the
// context and token are not used.
package com.logentries.logger;

import android.content.Context;
import android.util.Log;

public class AndroidLogger {

    private static final String TAG = "Logentries";

    public AndroidLogger(Context pContext, String pToken) {
    }

    public void log(String pMessage) {
        Log.i(TAG, pMessage == null ? "null" : pMessage);
    }
}
