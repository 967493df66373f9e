/*
 * Checks the filter rules by saving CastInfo rows and a FilterSettings, then comparing the ids
 * that getValidCast lists with the ids whose push passes isCastInfoValid. Each expectation is
 * written as "[listed] [pushed]".
 */
package com.dranofen.yegaraapp.restservice;

import static org.junit.Assert.assertEquals;

import com.dranofen.yegaraapp.FilterSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The filter rules: getValidCast for the list, isCastInfoValid for pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class CastInfoTest {
    private final List<CastInfo> casts = new ArrayList<>();

    private void cast(String country, String sex, int ageStart, int ageEnd) {
        CastInfo castInfo = new CastInfo();
        // Ids follow insertion order from 0.
        castInfo.id = casts.size();
        castInfo.country = country;
        castInfo.sex = sex;
        castInfo.age_start = ageStart;
        castInfo.age_end = ageEnd;
        // created_at falls as the id rises, so a newest-first list comes out in id order.
        castInfo.created_at = new Date(1000000L - castInfo.id);
        // The cast is saved so that getValidCast, which reads stored casts, finds it.
        castInfo.save();
        casts.add(castInfo);
    }

    private static void filter(int sex, int startAge, int endAge, String... countries) {
        // A new FilterSettings with only these fields set; it is saved so both checks read it.
        FilterSettings settings = new FilterSettings();
        settings.sex = sex;
        settings.startAge = startAge;
        settings.endAge = endAge;
        settings.countries.addAll(Arrays.asList(countries));
        settings.saveSetting();
    }

    /** The ids that the list shows, then those whose push passes. */
    private String passing() {
        List<Integer> listed = new ArrayList<>();
        for (CastInfo castInfo : CastInfo.getValidCast()) {
            listed.add(castInfo.id);
        }
        List<Integer> pushed = new ArrayList<>();
        for (CastInfo castInfo : casts) {
            if (CastInfo.isCastInfoValid(castInfo)) {
                pushed.add(castInfo.id);
            }
        }
        return listed + " " + pushed;
    }

    @Test
    public void countryIsCaseBlindSubstringOfAnyChosen() {
        cast("KENYA", "male", 20, 30);
        cast("Australia", "male", 20, 30);
        cast("Ethiopia", "male", 20, 30);
        // "kenya" matches KENYA ignoring case, "us" is a substring of "australia", and Ethiopia
        // matches neither.
        filter(0, 0, 100, "kenya", "us");
        assertEquals("[0, 1] [0, 1]", passing());
    }

    @Test
    public void sexBranchesDifferForListAndPush() {
        cast("Kenya", "Male", 20, 30);
        cast("Kenya", "female", 20, 30);
        cast("Kenya", "mf", 20, 30);
        filter(1, 0, 100);
        // With sex 1 the list takes "Male" and "mf", but the push check takes only "Male".
        assertEquals("[0, 2] [0]", passing());
        filter(2, 0, 100);
        assertEquals("[1, 2] [1]", passing());
        filter(0, 0, 100);
        assertEquals("[0, 1, 2] [0, 1, 2]", passing());
    }

    @Test
    public void ageRangesMustOverlapEdgesIncluded() {
        cast("Kenya", "male", 30, 40);
        cast("Kenya", "male", 10, 20);
        cast("Kenya", "male", 31, 40);
        cast("Kenya", "male", 10, 19);
        filter(0, 20, 30);
        // For a filter of 20 to 30, the ranges 30-40 and 10-20 touch an edge and pass, while 31-40
        // and 10-19 miss by one.
        assertEquals("[0, 1] [0, 1]", passing());
    }
}
