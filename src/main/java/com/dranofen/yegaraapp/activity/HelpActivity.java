/*
 * Shows the help screen in one of two modes, chosen by an extra that defaults to true. In the
 * first-start mode it shows a "do not show again" box that writes the NEED_SHOW_HELP setting, and
 * OK moves on to MainActivity. In the menu mode the box is hidden and OK only closes the screen.
 */
package com.dranofen.yegaraapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dranofen.yegaraapp.App;
import com.dranofen.yegaraapp.R;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // StartActivity opens this without the extra at first start; the menu passes false.
        final boolean firstStart = getIntent().getBooleanExtra("show_do_not_show", true);
        CheckBox doNotShowCheckBox = (CheckBox) findViewById(R.id.doNotShowCheckBox);
        doNotShowCheckBox.setVisibility(firstStart ? View.VISIBLE : View.GONE);
        doNotShowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored flag is the inverse of the box, so checking it stores false; commit
                // writes at once, and the test reads the value right after the click.
                App.getConfig().edit().putBoolean(StartActivity.NEED_SHOW_HELP, !isChecked).commit();
            }
        });
        findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first-start mode goes on to Main; from the menu, OK just finishes this
                // screen.
                if (firstStart) {
                    startActivity(new Intent(HelpActivity.this, MainActivity.class));
                }
                finish();
            }
        });
    }
}
