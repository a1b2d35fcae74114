package jp.gr.java_conf.recorrect.kanken3;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Reads the size of the screen an activity is shown on; every text size is scaled from its inches.
 */
public class DisplaySizeCheck {

    /**
     * The screen's size in pixels.
     */
    public static Point getDisplayPixel(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        // getRealSize includes system bars, so the size is the whole panel.
        display.getRealSize(point);
        return point;
    }

    /**
     * The screen's diagonal in inches, from its size in pixels and the display's x and y dpi.
     */
    public static double getDisplayInch(Activity activity) {
        Point point = getDisplayPixel(activity);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // Example: 1080 × 1920 px at 480 dpi gives 2.25 × 4 in, a diagonal of about 4.59 in.
        double width = point.x / metrics.xdpi;
        double height = point.y / metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }
}
