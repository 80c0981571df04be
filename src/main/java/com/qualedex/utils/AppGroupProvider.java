/*
 * A provider whose only working entry point is call(): it reads or writes one private preferences
 * file by method name, so the apps of the group share values without the query and insert path.
 */
package com.qualedex.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

// Shares string preferences with the other apps of the group, through call() only.
public class AppGroupProvider extends ContentProvider {
    private static final String PREFS_NAME = "AppGroupPreferences";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        SharedPreferences preferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ("Put_string_preference".equals(method)) {
            // A missing "VALUE" extra stores null, which SharedPreferences treats as removing the
            // key.
            preferences.edit().putString(arg, extras.getString("VALUE")).apply();
            return null;
        }
        if ("Get_string_preference".equals(method)) {
            Bundle bundle = new Bundle();
            // The reply is keyed by the requested name; an unknown key maps to null, so the caller
            // applies its own default.
            bundle.putString(arg, preferences.getString(arg, null));
            return bundle;
        }
        // Any other method name gets the base class answer, which is null.
        return super.call(method, arg, extras);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only call() carries data; these table-style operations return null or zero rows.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
