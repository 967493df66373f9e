/*
 * Edits the user's FilterSettings through a country spinner that feeds removable labels, a
 * two-thumb age slider and a sex spinner. One settings object is loaded at start, and every change
 * is written back at once through saveSetting, so there is no save button. Each spinner keeps the
 * last handled position in its view tag, which lets its listener ignore the callback Android fires
 * for the initial selection.
 */
package com.dranofen.yegaraapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.dpizarro.autolabel.library.Label;
import com.dranofen.yegaraapp.FilterSettings;
import com.dranofen.yegaraapp.R;

import io.apptik.widget.MultiSlider;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = "SettingsActivity";
    private AutoLabelUI autoLabelUI;
    private Spinner countrySpinner;
    private MultiSlider rangeBar;
    private TextView ageTextView;
    private Spinner sexSpinner;
    private Spinner paymentSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Loaded once; all the listeners below change and save this same object.
        final FilterSettings filterSettings = FilterSettings.getSettings();
        autoLabelUI = (AutoLabelUI) findViewById(R.id.label_view);
        countrySpinner = (Spinner) findViewById(R.id.countrySpinner);
        // add old setting
        if (filterSettings.countries.size() == 0) {
            // The tag starts at 0, the spinner's first position, so the first callback at position
            // 0 does not wipe the restored labels.
            countrySpinner.setTag(0);
        } else {
            for (String tag : filterSettings.countries) {
                autoLabelUI.addLabel(tag);
            }
            countrySpinner.setTag(0);
        }
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if ((Integer) countrySpinner.getTag() != position) {
                    // Position 0 stands for all countries and clears every label. Any other
                    // position adds its label and rebuilds the country list from all labels, so
                    // the list follows what is on screen.
                    if (position != 0) {
                        autoLabelUI.addLabel(countrySpinner.getSelectedItem().toString());
                        filterSettings.countries.clear();
                        for (Label label : autoLabelUI.getLabels()) {
                            filterSettings.countries.add(label.getText());
                        }
                        filterSettings.saveSetting();
                    } else {
                        Log.i(TAG, "User select all country");
                        autoLabelUI.removeAllViews();
                        filterSettings.countries = new ArrayList<>();
                        filterSettings.saveSetting();
                    }
                    countrySpinner.setTag(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        autoLabelUI.setOnRemoveLabelListener(new AutoLabelUI.OnRemoveLabelListener() {
            @Override
            public void onRemoveLabel(View view, int position) {
                Log.i(TAG, "Item: " + ((Label) view).getText());
                // Only the first case-insensitive match is removed. The break also ends the loop
                // before the changed list is iterated again, which would throw
                // ConcurrentModificationException.
                for (String str : filterSettings.countries) {
                    if (str.equalsIgnoreCase(((Label) view).getText())) {
                        filterSettings.countries.remove(str);
                        filterSettings.saveSetting();
                        break;
                    }
                }
            }
        });

        rangeBar = (MultiSlider) findViewById(R.id.range_slider1);
        ageTextView = (TextView) findViewById(R.id.ageTextView);
        // The range is set before the thumbs take their stored ages.
        rangeBar.setMax(99);
        rangeBar.setMin(0);
        rangeBar.getThumb(0).setValue(filterSettings.startAge);
        rangeBar.getThumb(1).setValue(filterSettings.endAge);
        rangeBar.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {

            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb,
                                       int thumbIndex, int value) {
                // Both thumbs are read whichever one moved, so the pair is saved together. For
                // example, thumbs at 18 and 40 save ages 18 to 40 and show "Age (18, 40)".
                filterSettings.startAge = rangeBar.getThumb(0).getValue();
                filterSettings.endAge = rangeBar.getThumb(1).getValue();
                filterSettings.saveSetting();
                ageTextView.setText("Age (" + filterSettings.startAge + ", " + filterSettings.endAge + ")");
            }
        });
        ageTextView.setText("Age (" + filterSettings.startAge + ", " + filterSettings.endAge + ")");

        sexSpinner = (Spinner) findViewById(R.id.sexSpinner);
        // Selection is restored without animation, and the tag is set to the same index, so the
        // resulting first callback saves nothing.
        sexSpinner.setSelection(filterSettings.sex, false);
        sexSpinner.setTag(filterSettings.sex);
        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if ((Integer) sexSpinner.getTag() != position) {
                    filterSettings.sex = position;
                    filterSettings.saveSetting();
                    sexSpinner.setTag(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
