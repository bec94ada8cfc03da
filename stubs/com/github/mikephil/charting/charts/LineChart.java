// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (the chart library is served by no registry here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Keeps the data and the axis minima and maxima it is given and draws each data set as a line through
 * its entries (with a dot at each), scaled to the x axis and the left y axis, in the set's colour.
 */
public class LineChart extends View {

    private LineData mData;

    private boolean mDrawGridBackground;

    private final Description mDescription = new Description();

    private final Legend mLegend = new Legend();

    private final XAxis mXAxis = new XAxis();

    private final YAxis mAxisLeft = new YAxis();

    private final YAxis mAxisRight = new YAxis();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Null until the first setData and after clear(). */
    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
    }

    /** Drops the data and redraws the empty chart. */
    public void clear() {
        mData = null;
        invalidate();
    }

    /** Nothing is derived from the data ahead of drawing, so there is nothing to recompute. */
    public void notifyDataSetChanged() {
    }

    /** Draws at once: the stand-in has no animation. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
        // With no data this stub leaves the view blank apart from the grid background, whereas
        // MPAndroidChart draws its no-data text.
        if (mData == null) {
            return;
        }
        // Limits are used exactly as set, and are 0 when never set, whereas MPAndroidChart derives
        // unset axis limits from the data.
        float xMin = mXAxis.getAxisMinimum();
        float xRange = mXAxis.getAxisMaximum() - xMin;
        float yMin = mAxisLeft.getAxisMinimum();
        float yRange = mAxisLeft.getAxisMaximum() - yMin;
        if (xRange == 0f) {
            xRange = 1f;
        }
        if (yRange == 0f) {
            yRange = 1f;
        }
        float density = getResources().getDisplayMetrics().density;

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        // Every set is scaled to the left y axis here, whereas MPAndroidChart uses the right axis
        // for sets that depend on it.
        for (ILineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            float[] xs = new float[set.getEntryCount()];
            float[] ys = new float[set.getEntryCount()];
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xs[i] = left + (e.getX() - xMin) / xRange * (right - left);
                ys[i] = bottom - (e.getY() - yMin) / yRange * (bottom - top);
                if (i == 0) {
                    path.moveTo(xs[i], ys[i]);
                } else {
                    path.lineTo(xs[i], ys[i]);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth() * density);
            mPaint.setColor(set.getColor());
            canvas.drawPath(path, mPaint);

            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < xs.length; i++) {
                mPaint.setColor(set.getCircleColor(i));
                canvas.drawCircle(xs[i], ys[i], set.getCircleRadius() * density, mPaint);
            }
        }
        canvas.restore();
    }
}
