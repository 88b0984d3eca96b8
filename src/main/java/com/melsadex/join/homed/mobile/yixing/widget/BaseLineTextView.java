/*
 * Shows a text label above a line view, both inflated from layout_baseline_textview, with setters
 * for the text and both colours. Only constructors without an AttributeSet exist, so instances are
 * created from code.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.yixing.R;

public class BaseLineTextView extends RelativeLayout{
    TextView textView;
    View baseLine;

    public BaseLineTextView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_baseline_textview, this,true);
        textView = (TextView) findViewById(R.id.text);
        baseLine = findViewById(R.id.baseline);
    }

    public BaseLineTextView(Context context, String text) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_baseline_textview, this,true);
        textView = (TextView) findViewById(R.id.text);
        baseLine = findViewById(R.id.baseline);
        setText(text);
    }
    public void setColor(int textColor, int baseLineColor){
        // Both arguments are colour resource ids resolved here, not packed ARGB values.
        textView.setTextColor(getResources().getColor(textColor));
        baseLine.setBackgroundColor(getResources().getColor(baseLineColor));
    }

    public void setText(String text){
        textView.setText(text);
    }
}
