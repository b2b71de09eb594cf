/*
 * Extends Glide's RequestManager so that each builder and chaining method returns the app's
 * GlideRequestBuilder or GlideRequestManager, which lets callers keep chaining without casts. as()
 * is where builders are created here, and the downcasts in the other overrides depend on the
 * superclass obtaining its builders through as(). setRequestOptions keeps every stored option set
 * as a GlideRequestOptions, wrapping plain RequestOptions on the way in.
 */
package com.zendevio.erge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequestManager extends RequestManager {
  /**
   * Adds a listener that Glide applies to requests started from this manager; the override only
   * narrows the return type.
   */
  @Override
  @NonNull
  public GlideRequestManager addDefaultRequestListener(RequestListener<Object> requestListener) {
    return (GlideRequestManager) super.addDefaultRequestListener(requestListener);
  }

  /**
   * Merges the given options into the current defaults, while setDefaultRequestOptions replaces
   * them; synchronized like the superclass method.
   */
  @Override
  @NonNull public synchronized GlideRequestManager applyDefaultRequestOptions(
      @NonNull RequestOptions requestOptions) {
    return (GlideRequestManager) super.applyDefaultRequestOptions(requestOptions);
  }

  public GlideRequestManager(
      @NonNull Glide glide,
      @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode,
      @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  @CheckResult
  @NonNull
  public <ResourceType> GlideRequestBuilder<ResourceType> as(
      @NonNull Class<ResourceType> resourceClass) {
    // Builds with this manager's Glide instance and context, so the typed builders and load calls
    // all yield the app's builder subclass.
    return new GlideRequestBuilder<>(glide, this, resourceClass, context);
  }

  @Override
  @NonNull
  public synchronized GlideRequestManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    return (GlideRequestManager) super.setDefaultRequestOptions(requestOptions);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestBuilder<Bitmap> asBitmap() {
    // The cast holds because the superclass obtains this builder from as() above.
    return (GlideRequestBuilder<Bitmap>) super.asBitmap();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestBuilder<GifDrawable> asGif() {
    return (GlideRequestBuilder<GifDrawable>) super.asGif();
  }

  @Override
  @NonNull @CheckResult public GlideRequestBuilder<Drawable> asDrawable() {
    return (GlideRequestBuilder<Drawable>) super.asDrawable();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
    return (GlideRequestBuilder<Drawable>) super.load(bitmap);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
    return (GlideRequestBuilder<Drawable>) super.load(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestBuilder<Drawable> load(@Nullable String string) {
    return (GlideRequestBuilder<Drawable>) super.load(string);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestBuilder<Drawable> load(@Nullable Uri uri) {
    return (GlideRequestBuilder<Drawable>) super.load(uri);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestBuilder<Drawable> load(@Nullable File file) {
    return (GlideRequestBuilder<Drawable>) super.load(file);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
    return (GlideRequestBuilder<Drawable>) super.load(resourceId);
  }

  /**
   * Deprecated like the superclass URL overload, and overridden only to narrow its return type.
   */
  @Override
  @Deprecated
  @CheckResult
  public GlideRequestBuilder<Drawable> load(@Nullable URL url) {
    return (GlideRequestBuilder<Drawable>) super.load(url);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestBuilder<Drawable> load(@Nullable byte[] model) {
    return (GlideRequestBuilder<Drawable>) super.load(model);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestBuilder<Drawable> load(@Nullable Object model) {
    // Catch-all for models without a typed overload; Glide chooses a loader from the model's
    // runtime class.
    return (GlideRequestBuilder<Drawable>) super.load(model);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestBuilder<File> downloadOnly() {
    return (GlideRequestBuilder<File>) super.downloadOnly();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestBuilder<File> download(@Nullable Object model) {
    return (GlideRequestBuilder<File>) super.download(model);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestBuilder<File> asFile() {
    return (GlideRequestBuilder<File>) super.asFile();
  }

  @Override
  protected void setRequestOptions(@NonNull RequestOptions toSet) {
    // Options already of the app's subclass are stored as they are. Plain RequestOptions are
    // copied through apply into a fresh GlideRequestOptions, so later reads can rely on the
    // subclass.
    if (toSet instanceof GlideRequestOptions) {
      super.setRequestOptions(toSet);
    } else {
      super.setRequestOptions(new GlideRequestOptions().apply(toSet));
    }
  }
}
