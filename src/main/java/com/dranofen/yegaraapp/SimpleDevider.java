/*
 * Reserves a strip below every child of a RecyclerView in getItemOffsets, and onDraw paints a
 * light grey rectangle into that strip, spanning the list's width inside its left and right
 * padding.
 */
package com.dranofen.yegaraapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin grey line under each row of the list.
 */
public class SimpleDevider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    public SimpleDevider(Context context) {
        paint.setColor(Color.LTGRAY);
        // The density is pixels per dp, cast down to an int, so 1.5 gives 1 and 2.0 gives 2; on a
        // 0.75 screen the cast gives 0, and Math.max raises that to 1 pixel.
        height = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            // The line starts at the child's bottom edge, which is where the bottom offset leaves
            // its gap.
            int top = parent.getChildAt(i).getBottom();
            c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + height, paint);
        }
    }
}
