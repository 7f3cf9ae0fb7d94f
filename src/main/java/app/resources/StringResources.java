/*
 * Looks up a string resource by its name through StringResourceValueReader and returns null when
 * the lookup throws Resources.NotFoundException.
 */
package app.resources;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.internal.StringResourceValueReader;

/**
 * Safe string resource resolver.
 */
public final class StringResources {
    public static String getString(Context context, String name) {
        try {
            return new StringResourceValueReader(context).getString(name);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
