/*
 * Keeps a shared, capped history of RAM-use percentages that any thread can add to. It paints the
 * history over grid lines at 0, 25, 50, 75 and 100 percent. The lock guards every access; onDraw
 * works on a copy.
 */
package util.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import lanbetra.memorybooster.full.R;

/**
 * Draws the recent RAM-use samples as a line, oldest on the left. The samples are static, so
 * they outlive the view until clear().
 */
public class ChartView extends View {

    public static final int MAX_SAMPLES = 30;

    private static final List<Integer> samples = new ArrayList<Integer>();

    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint grid = new Paint();

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        line.setColor(getResources().getColor(R.color.holo_blue_light));
        line.setStrokeWidth(3);
        grid.setColor(getResources().getColor(R.color.holo_grey_dark));
    }

    /**
     * Adds a sample of RAM used, in percent; the oldest goes once MAX_SAMPLES are held.
     */
    public static void add(int usedPercent) {
        synchronized (samples) {
            samples.add(usedPercent);
            if (samples.size() > MAX_SAMPLES) {
                // At most one item over the cap can exist here, so removing index 0 brings the
                // list back to 30.
                samples.remove(0);
            }
        }
    }

    private static List<Integer> getSamples() {
        synchronized (samples) {
            return new ArrayList<Integer>(samples);
        }
    }

    public static void clear() {
        synchronized (samples) {
            samples.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        for (int percent = 0; percent <= 100; percent += 25) {
            // With a height of 200, 25 percent lies at y = 150 and 100 percent at the top edge, y
            // = 0.
            float y = height - height * percent / 100f;
            canvas.drawLine(0, y, width, y, grid);
        }
        List<Integer> points = getSamples();
        // 30 samples have 29 gaps. At a width of 290 the step is 10 px and the last sample lands
        // at x = 290; fewer samples fill only the left part.
        float step = width / (float) (MAX_SAMPLES - 1);
        // Starts at 1 because each segment joins a sample to the one before it, so a single sample
        // draws nothing.
        for (int i = 1; i < points.size(); i++) {
            canvas.drawLine((i - 1) * step, height - height * points.get(i - 1) / 100f,
                    i * step, height - height * points.get(i) / 100f, line);
        }
    }
}
