/*
 * Stand-in for the support library's RenderScript Element (android.support.v8.renderscript):
 * only U8_4, four unsigned bytes a pixel, is used, and that is the one layout Allocation holds.
 */
package android.support.v8.renderscript;

public class Element {
    private static final Element U8_4 = new Element();

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
