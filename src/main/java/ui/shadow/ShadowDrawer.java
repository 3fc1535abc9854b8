/*
 * Holds the paints and colours for drawing a shadow from one base colour: setBaseColor derives
 * three fading shades and gives the strongest one to fillPaint.
 */
package ui.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public class ShadowDrawer {

    public static final int[] colors3 = new int[3];
    public static final float[] positions3 = {0.0f, 0.5f, 1.0f};
    public static final int[] colors4 = new int[4];
    public static final float[] positions4 = {0.0f, 0.0f, 0.5f, 1.0f};
    public final Path path = new Path();
    public Paint transparentPaint = new Paint();
    public final Paint fillPaint;
    public final Paint blurPaint, shadowPaint;
    public int startColor, midColor, endColor;

    public ShadowDrawer() {
        // Created first because setBaseColor, called next, sets its colour.
        fillPaint = new Paint();
        this.setBaseColor(Color.BLACK);
        transparentPaint.setColor(Color.TRANSPARENT);
        // shadowPaint copies these settings, so the flag must be set before the copy.
        blurPaint = new Paint(Paint.DITHER_FLAG);
        blurPaint.setStyle(Paint.Style.FILL);
        shadowPaint = new Paint(blurPaint);
    }

    public void setBaseColor(int baseColor) {
        // Alphas 68, 20 and 0 out of 255 fade the same RGB from about 27% opacity to fully
        // transparent.
        startColor = ColorUtils.setAlphaComponent(baseColor, 68);
        midColor = ColorUtils.setAlphaComponent(baseColor, 20);
        endColor = ColorUtils.setAlphaComponent(baseColor, 0);
        fillPaint.setColor(startColor);
    }
}
