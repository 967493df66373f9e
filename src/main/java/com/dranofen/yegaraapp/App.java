/*
 * Holds process-wide state set up once at launch: the static App instance, the "app_config"
 * preferences, the REST client and the ActiveAndroid database that stores CastInfo rows. Other
 * classes reach these through static getters. Filter settings are stored here as one Gson JSON
 * string under FILTER_SETTING.
 */
package com.dranofen.yegaraapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.google.gson.Gson;
import com.dranofen.yegaraapp.restservice.Api;
import com.dranofen.yegaraapp.restservice.CastInfo;

import java.io.File;

public class App extends Application {
    public static final String FILTER_SETTING = "filter_setting";

    private static final String TAG = "App";

    /**
     * Set in onCreate. getContext, getConfig and the FilterSettings helpers read through it, so
     * they only work after the Application has been created.
     */
    public static App App;
    private static SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        App = this;
        sharedPreferences = getSharedPreferences("app_config", MODE_PRIVATE);
        Api.initialize();
        Configuration dbConfiguration = new Configuration.Builder(this).setDatabaseName("encast_v5.db").addModelClass(CastInfo.class).create();
        ActiveAndroid.initialize(dbConfiguration);
        File db = new File(getFilesDir(), "databases");
        if (!db.exists()) {
            Log.i("App", "Databases folder not existing, create it");
            db.mkdir();
        }
    }

    public static Context getContext() {
        return App.getApplicationContext();
    }

    public static SharedPreferences getConfig() {
        return sharedPreferences;
    }

    public SharedPreferences.Editor getEditor() {
        return sharedPreferences.edit();
    }


    public FilterSettings getFilterSetting() {
        Log.i(TAG, "Query filter setting");
        String str = sharedPreferences.getString(FILTER_SETTING, null);
        // These defaults are returned when nothing has been saved. Gson builds its result through
        // the no-arg FilterSettings constructor, so any field missing from the stored JSON keeps
        // its default.
        FilterSettings filterSettings = new FilterSettings();
        if (str != null) {
            Gson gson = new Gson();
            filterSettings = gson.fromJson(str, FilterSettings.class);
        }
        return filterSettings;
    }

    public void saveSettings(FilterSettings filterSettings) {
        Log.i(TAG, "Save filter setting");
        Gson gson = new Gson();
        String str = gson.toJson(filterSettings);
        // commit writes to disk before returning; its boolean result is not checked.
        sharedPreferences.edit().putString(FILTER_SETTING, str).commit();
    }
}
