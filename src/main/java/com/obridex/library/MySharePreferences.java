/*
 * Process-wide singleton wrapping one activity's private SharedPreferences. init must run before
 * getEditor, getSharedPreferences or save, because until then those fields are null.
 */
package com.obridex.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * This is a SharePreferences saver
 */
public class MySharePreferences {
    private static final MySharePreferences ourInstance = new MySharePreferences();

    public static MySharePreferences getInstance() {
        return ourInstance;
    }

    private Activity activity;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;

    private MySharePreferences() {
    }

    public void init(Activity _activity) {
        activity = _activity;
        sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        // One editor is created here and shared by all callers, so their edits accumulate until
        // save commits them synchronously.
        editor = sharedPref.edit();
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPref;
    }

    public void save() {
        getEditor().commit();
    }
}
