package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's start, which this project does not ship: it only keeps the
 * context it is handed.
 */
public class x
{
    public static Context context;

    public static void a(Context context) {
        x.context = context;
    }
}
