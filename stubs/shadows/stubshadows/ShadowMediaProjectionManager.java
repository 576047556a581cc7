/*
 * Test stand-in, not app code: a Robolectric shadow of the device's screen-capture service
 * (android.media.projection.MediaProjectionManager), which Robolectric does not provide. A granted
 * consent (RESULT_OK with a result Intent) gives a MediaProjection backed by ShadowMediaProjection;
 * createScreenCaptureIntent stays the platform's own. Enable both with
 * @Config(shadows = {ShadowMediaProjectionManager.class, ShadowMediaProjection.class}).
 */
package stubshadows;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {

    /**
     * Like the platform, a refused consent (any result but RESULT_OK) or a missing result Intent
     * gives null.
     */
    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null)
            return null;
        return Shadow.newInstanceOf(MediaProjection.class);
    }
}
