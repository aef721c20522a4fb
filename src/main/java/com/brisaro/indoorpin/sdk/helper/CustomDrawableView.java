/*
 * View that paints a small filled oval whose top-left corner sits at the given x and y. The
 * constructor builds an 8 by 8 oval GradientDrawable, draws that instead of the drawable argument,
 * and fixes its bounds once; onDraw only paints it.
 */
package com.brisaro.indoorpin.sdk.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class CustomDrawableView extends View {

    private Drawable drawable;
    private int x1;
    private int y1;
    private String myText;
    private Paint paint;
    private Context context;
    private GradientDrawable d = new GradientDrawable();

    public CustomDrawableView(Context context,Drawable mydrawable,int x, int y, String text) {
        super(context);
        d.setShape(GradientDrawable.OVAL);
        d.setStroke(0, Color.BLUE);
        d.setColor(Color.parseColor("#a9c8dd"));
        d.setSize(8,8);
        mydrawable = d;
        myText = text;
        x1 = x;
        y1 = y;
        paint = new Paint();
        this.context = context;
        this.drawable = mydrawable;
        // setSize(8,8) makes the minimum size 8, so a marker made at (100, 40) gets bounds (100,
        // 40) to (108, 48), and nothing changes them later.
        drawable.setBounds(x, y, x + drawable.getMinimumWidth(), y + drawable.getMinimumHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawable.draw(canvas);
    }
}
