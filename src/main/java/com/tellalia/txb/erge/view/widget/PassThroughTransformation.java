/*
 * Gives Glide a bitmap transformation that returns its input unchanged. Its identity comes only
 * from the class name: equals accepts any instance, and hashCode and the disk cache key are both
 * derived from that name. As a result, instances with different radius values share one cache
 * entry.
 */
package com.tellalia.txb.erge.view.widget;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.security.MessageDigest;

public class PassThroughTransformation extends BitmapTransformation{

    private float horizontalRadius;

    private float verticalRadius;

    private final String cacheKey = getClass().getName();

    public PassThroughTransformation(float horizontalRadius, float verticalRadius){
        super();
        this.horizontalRadius = horizontalRadius;
        this.verticalRadius = verticalRadius;
    }

    /**
     * Ignores both radius fields, which keeps it consistent with hashCode and updateDiskCacheKey,
     * neither of which includes them.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PassThroughTransformation;
    }

    /**
     * Returns the source bitmap itself, so nothing from the pool is taken or returned.
     */
    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return toTransform;
    }

    @Override
    public int hashCode() {
        return Util.hashCode( cacheKey.hashCode());
    }

    /**
     * Glide writes this into the disk cache key, so changing cacheKey makes earlier cached results
     * stop matching.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(cacheKey.getBytes(CHARSET));
    }

}
