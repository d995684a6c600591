package com.os.future;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Keeps every snackbar that is shown in a test reachable until the test ends. SnackbarManager
 * holds a snackbar that waits behind another one (while that one slides away) only through a
 * WeakReference, so a garbage collection in that time dropped the later message without a trace,
 * and a test that looked for it failed or timed out at random.
 */
@Implements(BaseTransientBottomBar.class)
public class ShadowBaseTransientBottomBar {

    private static final List<Object> shown = new ArrayList<>();

    @RealObject
    private BaseTransientBottomBar<?> realBar;

    @Implementation
    public void show() {
        shown.add(realBar);
        reflector(BarReflector.class, realBar).show();
    }

    @Resetter
    public static void reset() {
        shown.clear();
    }

    @ForType(BaseTransientBottomBar.class)
    interface BarReflector {
        @Direct
        void show();
    }
}
