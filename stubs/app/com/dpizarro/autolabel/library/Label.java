// Stand-in for the AutoLabelUI widget library, which no registry serves: a label showing its text
// and a remove control that takes it out of its AutoLabelUI.
package com.dpizarro.autolabel.library;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Label extends LinearLayout {
    private final TextView textView;

    Label(Context context, String text, final AutoLabelUI parent) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setPadding(16, 8, 16, 8);
        textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(text);
        addView(textView);
        TextView removeView = new TextView(context);
        removeView.setTextColor(Color.RED);
        removeView.setText("  X");
        removeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.removeLabel(Label.this);
            }
        });
        addView(removeView);
    }

    public String getText() {
        return textView.getText().toString();
    }
}
