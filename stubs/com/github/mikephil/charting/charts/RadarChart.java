// Small replacement for MPAndroidChart's radar chart, written from this app's calls: a web with one
// labelled spoke per x value, each data set as a polygon in its colour (filled where asked) and a
// legend of the set labels. The k-th entry of a set stands on the k-th spoke.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

import java.util.List;

/**
 * Extends View directly, whereas MPAndroidChart's RadarChart derives through Chart from ViewGroup,
 * so layout and touch handling differ from the library.
 */
public class RadarChart extends View {
    private static final int WEB_RINGS = 5;

    private final YAxis yAxis = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RadarData data;
    private String description = "";
    private int skipWebLineCount = 0;
    private float phaseX = 1f;
    private float phaseY = 1f;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(RadarData data) {
        this.data = data;
        invalidate();
    }

    public RadarData getData() {
        return data;
    }

    /** This chart neither turns nor highlights under a touch, so both switches stay off. */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    /** Draws every (count + 1)-th spoke of the web; 0 draws them all. */
    public void setSkipWebLineCount(int count) {
        skipWebLineCount = Math.max(0, count);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    /** The spokes open out over durationX and the polygons grow in over durationY. */
    public void animateXY(int durationX, int durationY, Easing.EasingOption easingX, Easing.EasingOption easingY) {
        animatePhase(durationX, easingX, true);
        animatePhase(durationY, easingY, false);
    }

    private void animatePhase(int duration, Easing.EasingOption easing, final boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (x) {
                    phaseX = (float) animation.getAnimatedValue();
                } else {
                    phaseY = (float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data, this stub draws nothing, unlike the library, which draws a no-data
        // message.
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        float textSize = Math.max(10f, Math.min(getWidth(), getHeight()) / 30f);
        paint.setTextSize(textSize);
        float legendHeight = textSize * 2f;
        float cx = getWidth() / 2f;
        float cy = (getHeight() - legendHeight) / 2f;
        float radius = Math.min(getWidth(), getHeight() - legendHeight) / 2f - textSize * 4f;
        if (radius <= 0) {
            return;
        }
        List<String> labels = data.getXVals();
        int spokes = labels.size();
        float sliceAngle = 360f / spokes;

        // the web: rings and spokes, with the labels outside the outer ring
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);
        paint.setColor(Color.GRAY);
        for (int ring = 1; ring <= WEB_RINGS; ring++) {
            canvas.drawPath(polygon(cx, cy, radius * ring / WEB_RINGS, spokes, sliceAngle, null), paint);
        }
        for (int k = 0; k < spokes; k += skipWebLineCount + 1) {
            float[] p = point(cx, cy, radius, sliceAngle * k * phaseX);
            canvas.drawLine(cx, cy, p[0], p[1], paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int k = 0; k < spokes; k++) {
            float[] p = point(cx, cy, radius + textSize * 1.5f, sliceAngle * k * phaseX);
            canvas.drawText(labels.get(k), p[0], p[1] + textSize / 3f, paint);
        }

        // the data sets
        float min = yAxis.getAxisMinValue();
        float range = yAxis.getAxisMaxValue() - min;
        for (RadarDataSet set : data.getDataSets()) {
            int n = Math.min(spokes, set.getEntries().size());
            float[] radii = new float[n];
            for (int k = 0; k < n; k++) {
                float value = Math.max(0f, Math.min(range, set.getEntries().get(k).getVal() - min));
                radii[k] = radius * value / range * phaseY;
            }
            Path path = polygon(cx, cy, 0, n, sliceAngle * phaseX, radii);
            if (set.isDrawFilled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setAlpha(85);
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3f);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            if (set.isDrawValues()) {
                paint.setStyle(Paint.Style.FILL);
                for (int k = 0; k < n; k++) {
                    float[] p = point(cx, cy, radii[k], sliceAngle * phaseX * k);
                    canvas.drawText(String.valueOf(set.getEntries().get(k).getVal()), p[0], p[1] - textSize / 2f, paint);
                }
            }
        }

        // the legend and the description
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        float x = textSize;
        float y = getHeight() - textSize;
        for (RadarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - textSize * 0.8f, x + textSize * 0.8f, y, paint);
            paint.setColor(Color.BLACK);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x + textSize, y, paint);
            x += textSize * 2f + paint.measureText(label);
        }
        if (description != null && !description.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - textSize, y, paint);
        }
    }

    /** The closed path through n points, on one radius or on radii[k] for the k-th. */
    private static Path polygon(float cx, float cy, float radius, int n, float sliceAngle, float[] radii) {
        Path path = new Path();
        for (int k = 0; k < n; k++) {
            float[] p = point(cx, cy, radii == null ? radius : radii[k], sliceAngle * k);
            if (k == 0) {
                path.moveTo(p[0], p[1]);
            } else {
                path.lineTo(p[0], p[1]);
            }
        }
        path.close();
        return path;
    }

    /** The point at this distance from the centre, the angle counted clockwise from the top. */
    private static float[] point(float cx, float cy, float distance, float angle) {
        double rad = Math.toRadians(angle - 90);
        return new float[]{(float) (cx + distance * Math.cos(rad)), (float) (cy + distance * Math.sin(rad))};
    }
}
