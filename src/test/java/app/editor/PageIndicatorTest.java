package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rd.animation.type.AnimationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The page indicator's animations: a swap seeked part way reports both dots between their
 * places, which the hub keeps for its drawers; no animation reports no value.
 */
@RunWith(RobolectricTestRunner.class)
public class PageIndicatorTest {

    @Test
    public void swapSeekedPartWayMovesBothDotsAndNoneReportsNothing() {
        int[] changes = new int[1];
        ActionHub hub = new ActionHub(() -> changes[0]++);
        IndicatorOptions options = hub.getCurrentState();
        options.setRadius(6);
        options.setStroke(1);
        options.setPadding(8);
        options.setSelectedPadding(0);
        options.setAnimationRadius(2);
        options.setAnimationDuration(400);
        options.setAnimationType(AnimationType.SWAP);

        // Dots 0 and 2 sit at 7 and 51; a quarter of the way the eased fraction is 0.146.
        hub.getDispatcher().setValue(0.25f);
        IndicatorPosition value = (IndicatorPosition) hub.getActionStack().tool;
        assertEquals(13, value.getStart());
        assertEquals(44, value.getEnd());
        assertTrue(changes[0] > 0);

        options.setAnimationType(AnimationType.NONE);
        hub.getDispatcher().setValue(0.5f);
        assertNull(hub.getActionStack().tool);
    }
}
