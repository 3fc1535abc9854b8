package ui.shadow;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShadowDrawerTest {
    @Test
    public void setBaseColorMakesThreeAlphaSteps() {
        ShadowDrawer drawer = new ShadowDrawer();
        // Before any base color is set, the fill is black at alpha 0x44.
        assertEquals(0x44000000, drawer.fillPaint.getColor());
        // The given alpha 0xFF is dropped. The RGB is kept under the fixed alphas 0x44, 0x14 and
        // 0x00.
        drawer.setBaseColor(0xFF123456);
        assertEquals(0x44123456, drawer.startColor);
        assertEquals(0x14123456, drawer.midColor);
        assertEquals(0x00123456, drawer.endColor);
        // The fill uses the start color.
        assertEquals(0x44123456, drawer.fillPaint.getColor());
    }
}
