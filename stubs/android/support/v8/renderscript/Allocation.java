/*
 * Stand-in for the support library's RenderScript Allocation (android.support.v8.renderscript):
 * holds a bitmap's premultiplied four-byte pixels in plain Java memory.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Allocation {
    final Type type;
    final byte[] data;

    private Allocation(Type type) {
        this.type = type;
        // Always four bytes a pixel, whatever the bitmap's config.
        data = new byte[type.width * type.height * 4];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(allocation.data));
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
    }
}
