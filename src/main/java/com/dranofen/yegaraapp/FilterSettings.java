/*
 * Holds the user's filter choices, persisted as JSON through App. getSettings returns a new copy
 * on each call, so edits stay local until saveSetting is called.
 */
package com.dranofen.yegaraapp;

import java.util.ArrayList;
import java.util.List;

public class FilterSettings {
    public List<String> countries;
    public int startAge;
    public int endAge;

    public List<String> payment;
    public int sex;

    /**
     * Defaults used when nothing is stored: every country, ages 0 to 100.
     */
    public FilterSettings() {
        countries = new ArrayList<>();
        startAge = 0;
        endAge = 100;

        payment = new ArrayList<>();
        sex = 0;
    }

    public void saveSetting() {
        App.App.saveSettings(this);
    }

    public static FilterSettings getSettings() {
        return App.App.getFilterSetting();
    }
}
