package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's start, which this project does not ship: it only keeps the
 * context it is handed.
 */
public class FacebookSdk
{
    public static Context context;

    /**
     * Only stores the context; the real SDK sets itself up here.
     */
    public static void sdkInitialize(Context context) {
        FacebookSdk.context = context;
    }
}
