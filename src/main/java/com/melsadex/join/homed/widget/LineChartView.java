/*
 * A horizontally scrollable filled line chart. Values and labels of equal length are set through
 * setItems, setValues or setVariables. onDraw lays them out from right to left, with the last
 * value at x = scrollOffset. Each draw finds the minimum and maximum, maps every value into the
 * height above a base band, and builds a closed path from the baseline through all points. It
 * fills that path with a vertical gradient, can join the points with lines, and then draws dots,
 * value text above them and labels below. Horizontal drags move scrollOffset between minScrollX
 * and maxScrollX. The firstDraw flag resets those limits after setItems and layout changes.
 */
package com.melsadex.join.homed.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.lib.R;

import java.util.ArrayList;

public class LineChartView extends View {

    /**
     * Kept in data order, but drawn from the end: the last element is the rightmost point.
     */
    private ArrayList<Integer> values;

    private ArrayList<String> labels;

    /**
     * Updated only when a move passes the slop, so several small moves add up until they cross it.
     */
    float lastTouchX;

    /**
     * Rebuilt on every draw. Index 0 holds the last value, which is the rightmost point.
     */
    private ArrayList<Point> points;

    private int startColor;

    private int midGradientColor;

    private int endGradientColor;

    private int pointColor;

    private int valueColor;

    private int labelColor;

    private TextPaint valuePaint;

    /**
     * Paint for fill
     */
    private Paint fillPaint;

    private Paint pointPaint;

    private TextPaint labelPaint;

    /**
     * In pixels. Also used as pointPaint's text size, although pointPaint only draws circles here.
     */
    private int pointRadius;

    /**
     * Scroll View Max Scroll X
     */
    private int maxScrollX;

    /**
     * Scroll View Min Scroll X
     */
    private int minScrollX;

    /**
     * Fill Color Alpha
     */
    private float chartAlpha;

    /**
     * The ratio of the chart's minimum point from the base
     */
    private float baseHeightRatio;

    /**
     * Height of one line of sample text in valuePaint. It is reserved above the plot area so the
     * values over the top points stay inside the view.
     */
    private float valueTextHeight;

    private float labelTextHeight;

    /**
     * Horizontal distance between neighbouring points. onDraw sets it from the plot width and
     * visibleCount.
     */
    private float pointSpacing;

    private Context context;

    /**
     * Number of points that share the plot width at once. Default 5. onDraw resets values outside
     * 3..7 to 5.
     */
    private int visibleCount;

    /**
     * X coordinate of the rightmost point. Dragging right raises it and brings earlier values into
     * view.
     */
    private int scrollOffset;

    /**
     * When true, the next onDraw recomputes the scroll limits and moves scrollOffset back to the
     * right edge.
     */
    private boolean firstDraw = true;

    private float touchSlop;

    private boolean needMidColor;

    private boolean needLine;

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.values = new ArrayList<Integer>();
        this.labels = new ArrayList<String>();
        this.points = new ArrayList<Point>();
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.LineChar);
        visibleCount = typedArray.getLayoutDimension(R.styleable.LineChar_item,
                5);
        pointColor = typedArray.getColor(R.styleable.LineChar_pointColor,
                Color.RED);
        midGradientColor = typedArray.getColor(R.styleable.LineChar_midgradientColor,
                Color.WHITE);
        endGradientColor = typedArray.getColor(R.styleable.LineChar_endgradientColor,
                Color.WHITE);
        startColor = typedArray.getColor(R.styleable.LineChar_gradientColor,
                Color.RED);
        valueColor = typedArray.getColor(R.styleable.LineChar_valueColor,
                Color.BLUE);
        labelColor = typedArray.getColor(R.styleable.LineChar_variableColor,
                Color.BLUE);
        chartAlpha = typedArray.getFloat(R.styleable.LineChar_alpha, 1f);
        baseHeightRatio = typedArray.getFloat(R.styleable.LineChar_baseHeightRatio,
                0.5f);
        //默认pointRadius为4dp
        pointRadius = (int) typedArray.getDimension(R.styleable.LineChar_pointSize,
                AppConfig.dpToPx(4));

        needMidColor = typedArray.getBoolean(R.styleable.LineChar_needMidColor,true);
        needLine = typedArray.getBoolean(R.styleable.LineChar_needLine,false);

        // Values outside [0.1, 1] fall back to fully opaque.
        chartAlpha = chartAlpha > 1 || chartAlpha < 0.1 ? 1f : chartAlpha;

        // Out-of-range ratios fall back to 1, not to the 0.5 default. With 1, the base band takes
        // the whole height and chartHeightAvail becomes 0, so every point is drawn at the same
        // height.
        baseHeightRatio = baseHeightRatio > 1 || baseHeightRatio < 0.1 ? 1f
                : baseHeightRatio;

        fillPaint = new Paint();
        fillPaint.setColor(startColor);
        fillPaint.setAntiAlias(true);
        //透明值
        int alpha = (int) (256 * chartAlpha) - 1;
        alpha = alpha > 255 ? 255 : alpha;
        alpha = alpha < 5 ? 5 : alpha;
        fillPaint.setAlpha(alpha);

        pointPaint = new Paint();
        pointPaint.setColor(pointColor);
        pointPaint.setAntiAlias(true);
        pointPaint.setTextSize(pointRadius);

        valuePaint = new TextPaint();
        valuePaint.setDither(true);
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(valueColor);
        valuePaint.setTextSize(AppConfig.dpToPx(12));

        labelPaint = new TextPaint();
        labelPaint.setDither(true);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(AppConfig.dpToPx(14));

        // Measured once here and again in onLayout when the layout changes. Both heights are
        // reserved above and below the plot area.
        valueTextHeight = measureTextHeight("你好", valuePaint);
        labelTextHeight = measureTextHeight("你好", labelPaint);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        typedArray.recycle();
    }

    /**
     * 测量Text的宽度
     */
    private static float measureTextWidth(String text, TextPaint paint) {
        return paint.measureText(text, 0, text.length());
    }

    /**
     * 测量Text的高度
     */
    private static float measureTextHeight(String text, TextPaint paint) {
        StaticLayout myLayout = new StaticLayout(text, paint, 0, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                AppConfig.dpToPx(3), false);

        float textHeight = myLayout.getLineBottom(0) - myLayout.getLineTop(0);
        return textHeight;
    }

    /**
     * 首尾折线点和label文字那和尾部空出的空间
     */
    private Point getUnUsedSpace() {
        //x是左边的空间，y是右边的空间
        Point point = new Point();
        // values and labels must be non-empty and the same size, which onDraw checks before
        // calling this. The left margin comes from the wider of the first value and first label,
        // divided by 1.2. The right margin comes from the last pair, divided by 4. Example: first
        // value 24px wide and first label 48px wide give x = 40.
        float v1 = measureTextWidth("" + String.valueOf(values.get(0)), valuePaint);
        float la1 = measureTextWidth(labels.get(0), valuePaint);
        float v2 = measureTextWidth("" + String.valueOf(values.get(values.size() - 1)), labelPaint);
        float la2 = measureTextWidth(labels.get(labels.size() - 1), labelPaint);

        point.x = (int) ((v1 > la1 ? v1 : la1)/1.2f);
        point.y = (int) ((v2 > la2 ? v2 : la2)/4f);
        return point;
    }

    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until both lists are non-empty and the same length.
        if (null == values || null == labels || values.size() == 0 || labels.size() == 0
                || values.size() != labels.size()) {
            return;
        }

        //X轴部分需要空出来的空间
        Point unusedSpace = getUnUsedSpace();

        //定义图表的宽度
        int chartWidthPure = getWidth() - getPaddingLeft() - getPaddingRight() - unusedSpace.x
                - unusedSpace.y;
        //定义图表的高度
        int chartHeightPure = (int) (getHeight() - getPaddingTop() - getPaddingBottom()
                - valueTextHeight - labelTextHeight - 1);
        //图表x坐标起始位置
        int chartStartX = getPaddingLeft() + unusedSpace.x;
        //图表x坐标结束位置
        int chartEndX = getPaddingRight() + unusedSpace.y;
        //图表y坐标起始位置
        int chartStartY = getPaddingTop() + (int) (0 + valueTextHeight);
        //图表y坐标结束位置
        int chartEndY = getPaddingBottom() + (int) (0 + labelTextHeight);

        //图表基线高度
        int chartHeightBase = (int) (chartHeightPure * baseHeightRatio);
        //暂定点可用高度
        int chartHeightAvail = chartHeightPure - chartHeightBase;
        // Example: a 400px plot with visibleCount 5 gives a spacing of 100. The division is done
        // on ints before the result is stored as a float, so 402 / 4 also gives 100.
        if (visibleCount < 3 || visibleCount > 7) {
            pointSpacing = chartWidthPure / 4;
            visibleCount = 5;
        } else {
            pointSpacing = chartWidthPure / (visibleCount - 1);
        }

        // The scroll limits are computed on the first draw and again after a layout change or
        // setItems. scrollOffset starts at the right edge.
        if (firstDraw) {
            // The leftmost point sits at scrollOffset - spacing*(n-1), so at this limit it lands
            // at x = paddingRight plus the right margin. Example: 10 values, spacing 100 and
            // chartEndX 20 give 920.
            maxScrollX = chartEndX + (int) (pointSpacing * (values.size() - 1));
            // Right edge of the plot area. The rightmost point starts here, and a drag can never
            // move it further left.
            minScrollX = getWidth() - getPaddingRight() - unusedSpace.y;
            scrollOffset = minScrollX;
            firstDraw = false;
        }

        int maxValue = values.get(0);
        int minValue = values.get(0);

        for (int i = 0; i < values.size(); ++i) {
            if (maxValue < values.get(i)) {
                maxValue = values.get(i);
            } else if (minValue > values.get(i)) {
                minValue = values.get(i);
            }
        }

        // If all values are equal this is kept at 1, so the integer division in the loop below
        // does not divide by zero.
        int pureValue = Math.max(maxValue - minValue, 1);

        points = new ArrayList<Point>();

        Path path = new Path();

        // The fill starts on the baseline under the rightmost point. The baseline sits just above
        // the label row.
        path.moveTo(scrollOffset, getHeight() - chartEndY);

        for (int i = 0; i < values.size(); ++i) {
            Point point;

            // Points in the first visible window use integer division of the plot width. Later
            // points use pointSpacing, so both follow the same spacing up to rounding. Y example:
            // chartStartY 30, plot height 200 and ratio 0.5 give a base of 100 and 100 usable
            // pixels. With min 10 and max 50, the value 30 maps to 20*100/40 = 50, so y = 30 + 200
            // - 100 - 50 = 80. The maximum lands at 30 and the minimum at 130.
            if (i < visibleCount) {
                point = new Point(scrollOffset - (chartWidthPure * i / (visibleCount - 1)),
                        chartStartY + chartHeightPure
                                - ((values.get(values.size() - 1 - i) - minValue) * chartHeightAvail / pureValue)
                                - chartHeightBase);
            } else {
                point = new Point(scrollOffset - (int) (pointSpacing * i), chartStartY + chartHeightPure
                        - ((values.get(values. size() - 1 -i) - minValue) * chartHeightAvail / pureValue)
                        - chartHeightBase);
            }
            points.add(point);
            path.lineTo(point.x, point.y);
        }

        // Drops down to the baseline under the leftmost point. close() then returns along the
        // baseline to the start, so the area under the line is filled.
        path.lineTo(points.get(points.size() - 1).x, getHeight() - chartEndY);
        path.close();

        Shader mShader;
        if(needMidColor){
            // A vertical gradient from y 0 to getBottom(). The colour positions are null, so the
            // stops are spread evenly. With the middle colour there are four stops, and the last
            // one is fully transparent.
            mShader = new LinearGradient(0, 0, 0, getBottom(), new int[]{
                    startColor, midGradientColor,endGradientColor,Color.parseColor("#00000000")},
                    null, Shader.TileMode.REPEAT);
        }else{
            mShader = new LinearGradient(0, 0, 0, getBottom(), new int[]{
                    startColor,endGradientColor},
                    null, Shader.TileMode.REPEAT);
        }
        fillPaint.setShader(mShader);
        canvas.drawPath(path, fillPaint);

        // Draws straight segments in a fixed grey between consecutive points, using the default
        // hairline stroke of a new Paint.
        if(needLine){
            Paint linePaint = new Paint();
            linePaint.setColor(Color.parseColor("#5B5C61"));
            Path p = new Path();
            for(int i = 1;i < points.size();i++) {
                canvas.drawLine(points.get(i-1).x,points.get(i-1).y,points.get(i).x,points.get(i).y,linePaint);
            }

        }

        int realSize = values.size();

        // Point i shows values[n-1-i], so the dot, the value text and the label here all match the
        // same data entry.
        for (int i = 0; i < points.size(); ++i) {
            //圆点
            canvas.drawCircle(points.get(i).x, points.get(i).y, pointRadius, pointPaint);

            //折线上方文字
            canvas.drawText("" + String.valueOf(values.get(realSize - i - 1)),
                    points.get(i).x
                            - measureTextWidth("" + String.valueOf(values.get(realSize - i
                            - 1)), labelPaint)
                            / 2, points.get(i).y - labelTextHeight / 2 + AppConfig.dpToPx(3), valuePaint);

            

            //X轴label文字
            float  txtWidth = measureTextWidth(labels.get(realSize - i - 1), labelPaint);
            // The rightmost label (i == 0) is shifted left by most of its width so it ends close
            // to its point, and the leftmost label is shifted only slightly. All other labels are
            // centred under their points. With a single point, only the i == 0 branch runs.
            if(i == 0) {
                canvas.drawText(labels.get(realSize - i - 1),
                        points.get(i).x - txtWidth/1.2f,
                        getHeight() - chartEndY + labelTextHeight/2+AppConfig.dpToPx(3), labelPaint);
            } else if(i == points.size()-1) {
                canvas.drawText(labels.get(realSize - i - 1),
                        points.get(i).x - txtWidth/4f,
                        getHeight() - chartEndY + labelTextHeight/2+AppConfig.dpToPx(3), labelPaint);
            } else {
                canvas.drawText(labels.get(realSize - i - 1),
                        points.get(i).x - txtWidth/2,
                        getHeight() - chartEndY + labelTextHeight/2+AppConfig.dpToPx(3), labelPaint);
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A changed layout resets the scroll limits and position on the next draw, and measures
        // the text heights again.
        if (changed) {
            firstDraw = true;
            valueTextHeight = measureTextHeight("你好", valuePaint);
            labelTextHeight = measureTextHeight("你好", labelPaint);
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // wrap_content width (AT_MOST) is replaced by a fixed 120dp. The height measured by View
        // is kept.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            setMeasuredDimension((int) AppConfig.dpToPx(120), getMeasuredHeight());
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When every value fits in the visible window there is nothing to scroll. Returning false
        // on the down event means this view receives no more events from that gesture.
        if (values.size() <= visibleCount) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                // Once the slop is passed, the whole distance since lastTouchX is applied, slop
                // included. Example: slop 8 and a drag from 100 to 110 move the chart by 10.
                if (Math.abs(event.getX() - lastTouchX) > touchSlop) {
                    float xOffset = event.getX() - lastTouchX;

                    // Clamps the new position to [minScrollX, maxScrollX] so neither end of the
                    // data can be dragged past its limit.
                    if (scrollOffset + xOffset > maxScrollX) {
                        scrollOffset = maxScrollX;
                    } else if (scrollOffset + xOffset < minScrollX) {
                        scrollOffset = minScrollX;
                    } else {
                        scrollOffset = (int) (scrollOffset + xOffset);
                    }

                    invalidate();

                    lastTouchX = event.getX();
                }
                break;
        }

        // While the chart is scrollable it consumes every event, including events it ignores, so
        // parents see none of them unless they intercept.
        return true;
    }

    @Override
    public void setAlpha(float alpha) {
        // Applies the view alpha and stores the value. chartAlpha is not reapplied to
        // fillPaint after construction.
        super.setAlpha(alpha);
        // Only values in [0.05, 1] are stored in chartAlpha. The view alpha above is applied in
        // every case.
        if (alpha > 1 || alpha < 0.05f) {
            return;
        }

        chartAlpha = alpha;

        invalidate();
    }

    /**
     * 设置数据元素，刷新数据信息
     *
     * @param items  每一个值对应的标签信息
     * @param values 每一项数据
     */
    public void setItems(ArrayList<Integer> values,
                         ArrayList<String> items) {
        if (null == values && null == items && values.size() != 0 && items.size() != 0) {
            throw new IllegalStateException("values and items is not allowed null");
        }

        // The lists must be non-null and the same size. A size mismatch throws
        // IllegalStateException.
        if (values.size() != items.size()) {
            throw new IllegalStateException("values and items's size must be the same");
        }

        // The caller's lists are stored as references, so later changes to them show up on the
        // next draw. firstDraw resets the scroll limits for the new count.
        this.values = values;
        this.labels = items;
        firstDraw = true;

        invalidate();
    }

    /**
     * 设置开始的颜色
     */
    public void setStartColor(int color) {
        // The gradient is rebuilt in every onDraw, so the new colour shows on the next draw.
        startColor = color;
        invalidate();
    }

    /**
     * 设置图表数据，不刷新label数据
     *
     * @param values 图表数据
     */
    public void setValues(ArrayList<Integer> values) {
        // The same list, null, or an empty list is ignored without an error. firstDraw is not
        // reset here, so the scroll limits and position stay as they were computed for the
        // previous data.
        if (this.values == values || values == null || values.size() == 0 || labels == null || labels.size() == 0) {
            return;
        }

        if (labels.size() != values.size()) {
            throw new IllegalStateException("values and items's size must be the same");
        }

        this.values = values;
        invalidate();
    }

    /**
     * 设置图表的标签信息
     */
    public void setVariables(ArrayList<String> items) {
        // The same list, null, or an empty list is ignored. A list whose size differs from the
        // current values throws IllegalStateException.
        if (labels == items || items == null || items.size() == 0 || items == null || items.size() == 0) {
            return;
        }

        if (values.size() != items.size()) {
            throw new IllegalStateException("values and items's size must be the same");
        }

        labels = items;
        invalidate();
    }
}
