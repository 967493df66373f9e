// Stand-in for the AutoLabelUI widget library, which no registry serves: a view group that lays
// out Label views one after another, wrapping to a new line when the current one is full.
package com.dpizarro.autolabel.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AutoLabelUI extends ViewGroup {
    private static final int SPACING = 8;

    public interface OnRemoveLabelListener {
        void onRemoveLabel(View view, int position);
    }

    private OnRemoveLabelListener onRemoveLabelListener;

    /**
     * The attrs go to the view group only, while the library's AutoLabelUI reads its own
     * attributes from them to style its labels.
     */
    public AutoLabelUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRemoveLabelListener(OnRemoveLabelListener onRemoveLabelListener) {
        this.onRemoveLabelListener = onRemoveLabelListener;
    }

    public void addLabel(String text) {
        addView(new Label(getContext(), text, this));
    }

    public List<Label> getLabels() {
        List<Label> labels = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            labels.add((Label) getChildAt(i));
        }
        return labels;
    }

    void removeLabel(Label label) {
        int position = indexOfChild(label);
        removeView(label);
        if (onRemoveLabelListener != null) {
            onRemoveLabelListener.onRemoveLabel(label, position);
        }
    }

    /**
     * Places the children in rows of the given width and returns the height they take.
     */
    private int flow(int width, boolean layout) {
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > width) {
                x = 0;
                y += lineHeight + SPACING;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + SPACING;
            lineHeight = Math.max(lineHeight, h);
        }
        return y + lineHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l, true);
    }
}
