/*
 * Test stand-in, not app code: a Robolectric shadow of android.media.projection.MediaProjection,
 * the screen capture, which Robolectric does not provide. Its virtual display is a plain
 * VirtualDisplay around the Surface it is given (the MediaRecorder's input); nothing is drawn into
 * it, and its release() is the platform's own, which does nothing without a display token. stop()
 * tells the callbacks still registered, as the platform does. Used with
 * ShadowMediaProjectionManager: @Config(shadows = {ShadowMediaProjectionManager.class,
 * ShadowMediaProjection.class}).
 */
package stubshadows;

import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@Implements(MediaProjection.class)
public class ShadowMediaProjection {

    private final Map<MediaProjection.Callback, Handler> callbacks = new LinkedHashMap<>();

    /**
     * A null handler means the main looper, as on the platform.
     */
    @Implementation
    protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        callbacks.put(callback, handler != null ? handler : new Handler(Looper.getMainLooper()));
    }

    @Implementation
    protected void unregisterCallback(MediaProjection.Callback callback) {
        callbacks.remove(callback);
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
            Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        return ReflectionHelpers.callConstructor(VirtualDisplay.class,
                ClassParameter.from(DisplayManagerGlobal.class, null),
                ClassParameter.from(Display.class, null),
                ClassParameter.from(IVirtualDisplayCallback.class, null),
                ClassParameter.from(Surface.class, surface));
    }

    @Implementation
    protected void stop() {
        for (final Map.Entry<MediaProjection.Callback, Handler> entry : new ArrayList<>(callbacks.entrySet())) {
            entry.getValue().post(new Runnable() {
                @Override
                public void run() {
                    entry.getKey().onStop();
                }
            });
        }
    }
}
