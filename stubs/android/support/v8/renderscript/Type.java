/*
 * Stand-in for the support library's RenderScript Type (android.support.v8.renderscript): the
 * width and height of a two-dimensional allocation of four-byte pixels.
 */
package android.support.v8.renderscript;

public class Type {
    final int width, height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
