/*
 * An ActiveAndroid model for one casting item, stored in table "cast" and filled from server JSON
 * by Gson. The static helpers read the cached rows newest first, delete every row, and test items
 * against FilterSettings by country, sex and age range. getValidCast filters the whole cache, and
 * isCastInfoValid tests one pushed item. The two use the same country and age rules but match sex
 * differently: prefixes for the list, whole words for a single item.
 */
package com.dranofen.yegaraapp.restservice;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.dranofen.yegaraapp.FilterSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Model's own row key goes in _id, which leaves the column name id free for the server's id field.
 */
@Table(name = "cast", id = "_id")
public class CastInfo extends Model {

    private static final String TAG = "CastInfo";

    @Column(name = "age_end")
    public int age_end;

    @Column(name = "age_start")
    public int age_start;

    /**
     * With a unique index and REPLACE, saving an item whose id is already cached overwrites the
     * old row, so a repeated push keeps one row.
     */
    @Column(index = true, unique = true, name = "id", onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "url")
    public String url;

    @Column(name = "country")
    public String country;

    @Column(name = "description")
    public String description;

    @Column(name = "payment")
    public String payment;

    @Column(name = "sex")
    public String sex;

    @Column(name = "created_at")
    public Date created_at;

    public static List<CastInfo> getCachedCastInfo() {
        return new Select().from(CastInfo.class).orderBy("created_at DESC").execute();
    }

    /**
     * Deletes every cached row, recent ones included.
     */
    public static void clearOldCast() {
        new Delete().from(CastInfo.class).execute();
    }

    /**
     * Walks the cache newest first and keeps the items that pass the country, sex and age checks
     * in turn, so the result keeps the cache order.
     */
    public static List<CastInfo> getValidCast() {
        List<CastInfo> castInfoList = getCachedCastInfo();
        List<CastInfo> returnCastInfoList = new ArrayList<>();
        FilterSettings filterSettings = FilterSettings.getSettings();
        for(CastInfo castInfo : castInfoList) {
            boolean passed = false;
            // check countries, skip if none are selected
            if(filterSettings.countries.size() != 0) {
                for (String filteredCountry : filterSettings.countries) {
                    // Case-insensitive substring match, and one hit is enough: the filter "usa"
                    // passes the country "USA, Canada".
                    if (castInfo.country.toLowerCase().indexOf(filteredCountry.toLowerCase()) >= 0) {
                        passed = true;
                        break;
                    }
                }
                if(!passed) {
                    Log.i(TAG, "Countries mismatch: " + castInfo.country);
                }
            } else {
                passed = true;
                Log.i(TAG, "Countries passed: " + castInfo.country);
            }

            // check sex
            if(passed) {
                // check sex
                if (filterSettings.sex == 0) { // both
                    passed = true;
                    Log.i(TAG, "Sex is both, passed");
                } else {
                    Log.i(TAG, "Cast sex: " + castInfo.sex);
                    // Sex codes are 0 for both, 1 for male and 2 for female. Prefixes decide here:
                    // a value starting "mf" passes any filter, "male" passes only filter 1, and
                    // "female" starts with "f", so it passes only filter 2.
                    if (castInfo.sex.toLowerCase().startsWith("mf")) {
                        passed = true;
                    } else if (castInfo.sex.toLowerCase().startsWith("m") &&
                            (filterSettings.sex == 1 || filterSettings.sex == 0)) { // selected males
                        passed = true;
                        Log.i(TAG, "Sex is same, passed");
                    } else if (castInfo.sex.toLowerCase().startsWith("f") &&
                            (filterSettings.sex == 2 || filterSettings.sex == 0)) { // selected females
                        passed = true;
                        Log.i(TAG, "Sex is same, passed");
                    } else {
                        passed = false;
                        Log.i(TAG, "Sex is different, non passed");
                    }
                }
                // The age ranges must overlap, endpoints included. Filter 20–30 with cast 28–40
                // passes, since 20 ≤ 40 and 30 ≥ 28; cast 31–40 fails, since 30 < 31.
                if(passed) {
                    // check age range
                    if (filterSettings.startAge <= castInfo.age_end &&
                            filterSettings.endAge >= castInfo.age_start) {
                        passed = true;
                        Log.i(TAG, "Age passed");
                    } else {
                        passed = false;
                        Log.i(TAG, "Age range miss");
                    }
                    if(passed) {
                        Log.i(TAG, "Item passed");
                        returnCastInfoList.add(castInfo);
                    }
                }
            }
        }
        Log.i(TAG, "Valid cast length: " + returnCastInfoList.size());
        return returnCastInfoList;
    }

    /**
     * Applies the country and age rules of getValidCast to one item, but when a sex is selected it
     * needs the whole word "male" or "female", ignoring case. So "mf" or "Males" passes only when
     * the filter is 0.
     */
    public static boolean isCastInfoValid(CastInfo castInfo) {
        boolean valid = false;
        FilterSettings filterSettings = FilterSettings.getSettings();
            boolean passed = false;
            // check countries, skip if none are selected
            if(filterSettings.countries.size() != 0) {
                for (String filteredCountry : filterSettings.countries) {
                    if (castInfo.country.toLowerCase().indexOf(filteredCountry.toLowerCase()) >= 0) {
                        passed = true;
                        break;
                    }
                }
                if(!passed) {
                    Log.i(TAG, "Countries mismatch: " + castInfo.country);
                }
            } else {
                passed = true;
                Log.i(TAG, "Countries passed: " + castInfo.country);
            }

            // check sex
            if(passed) {
                // check sex
                if (filterSettings.sex == 0) { // both
                    passed = true;
                    Log.i(TAG, "Sex is both, passed");
                } else {
                    if (castInfo.sex.toLowerCase().equalsIgnoreCase("male") &&
                            filterSettings.sex == 1) { // selected males
                        passed = true;
                        Log.i(TAG, "Sex is same, passed");
                    } else if (castInfo.sex.toLowerCase().equals("female") &&
                            filterSettings.sex == 2) { // selected females
                        passed = true;
                        Log.i(TAG, "Sex is same, passed");
                    } else {
                        passed = false;
                        Log.i(TAG, "Sex is different, non passed");
                    }
                }
                if(passed) {
                    // check age range
                    if (filterSettings.startAge <= castInfo.age_end &&
                            filterSettings.endAge >= castInfo.age_start) {
                        passed = true;
                        Log.i(TAG, "Age passed");
                    } else {
                        passed = false;
                        Log.i(TAG, "Age range miss");
                    }
                    if(passed) {
                        Log.i(TAG, "Item passed");
                        valid = true;
                    }
                }
            }
        return valid;
    }
}
