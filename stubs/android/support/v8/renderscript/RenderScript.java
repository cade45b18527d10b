/*
 * Stand-in for the support library's RenderScript (android.support.v8.renderscript): no registry
 * serves that library and RenderScript cannot run here. This context carries nothing; the
 * intrinsics do their work in plain Java.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Empty here. The library releases the context's resources.
     */
    public void destroy() {
    }
}
