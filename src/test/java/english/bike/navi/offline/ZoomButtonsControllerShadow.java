/*
 * Lets the map's zoom controller run with no real controls: the two enable setters do nothing,
 * setVisible only records the flag that isVisible gives back, and onTouch reports every touch as
 * unhandled.
 */
package english.bike.navi.offline;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButtonsController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's ShadowZoomButtonsController skips the real constructor (mControls/mContainer stay null),
 * so the unshadowed setZoomInEnabled/setZoomOutEnabled/setVisible that osmdroid 4.3's MapView calls throw NPE.
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsControllerShadow extends ShadowZoomButtonsController {
    /**
     * Starts false, and no view is shown or hidden when it changes.
     */
    private boolean visible;
    @Implementation protected void setZoomInEnabled(boolean enabled) { }
    @Implementation protected void setZoomOutEnabled(boolean enabled) { }
    @Implementation protected void setVisible(boolean v) { visible = v; }
    @Implementation protected boolean isVisible() { return visible; }
    @Implementation protected boolean onTouch(View v, MotionEvent event) { return false; }
}
