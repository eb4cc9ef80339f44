/*
 * Glide bitmap transformation that keeps either the left or the right half of a landscape or
 * square image. Portrait images are not split: the left-half transform returns them unchanged, and
 * the right-half transform returns a 1×1 bitmap. The disk cache key combines fixed id bytes with a
 * byte for the chosen side.
 */
package ua.midalor.android.app.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class HalfImageTransformation extends BitmapTransformation {

    private static Charset charset = Charset.forName("UTF-8");
    /**
     * Fixed bytes fed into Glide's disk cache key for this transformation, followed by the half.
     */
    private static final byte[] idBytes = "ua.midalor.android.app.util.HalfImageGlideTransformation".getBytes(charset);

    /**
     * Set at construction; it picks both the side that is kept and the last byte of the cache key.
     */
    private boolean keepLeftHalf;

    public HalfImageTransformation(boolean keepLeftHalf) {
        this.keepLeftHalf = keepLeftHalf;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(idBytes);
        // Each half is its own cached result.
        messageDigest.update((byte) (keepLeftHalf ? 1 : 0));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // Example: a 600×800 source is portrait, so the left transform returns it as is and the
        // right transform returns a new blank 1×1 bitmap.
        if(width < height){
            return keepLeftHalf ? toTransform : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Bitmap result;

        // outWidth and outHeight are not used, so the result size depends only on the source. For
        // a width of 801 each half is 400 px, the right half covers columns 400 to 799, and column
        // 800 is dropped.
        if(keepLeftHalf) {
            result = Bitmap.createBitmap(toTransform, 0, 0, width / 2, height);
        } else {
            result = Bitmap.createBitmap(toTransform, width / 2, 0, width / 2, height);
        }

        return result;
    }
}
