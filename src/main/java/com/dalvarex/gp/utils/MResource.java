package com.dalvarex.gp.utils;

import android.content.Context;

/**
 * Looks resources up by name in the host app's package, so the SDK needs no R of its own.
 */
public class MResource {
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
