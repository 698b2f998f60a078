/*
 * Defers a Picasso load until the ImageView has been measured, so the image URL can be built for
 * the view's actual size. The loader registers a pre-draw listener while the view is attached and
 * removes it on detach. On the first pre-draw with a usable size and no pending layout, it
 * unregisters itself and starts a single load. The view is held weakly, so a pending loader does
 * not keep it alive. cancel drops the pending load without loading.
 */
package me.ralverex.ralverex.features.common.view.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;
import java.util.List;

import me.ralverex.ralverex.network.WebClient;

class DeferredImageLoader implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {

    private final String url;
    private final Picasso picasso;
    private final Drawable placeholderDrawable;
    private final Transformation transformation;
    private final List transformations;
    private final boolean useOnlyHeight;
    /**
     * Cleared once the load starts or on cancel, so later callbacks find no view and do nothing.
     */
    private final WeakReference target;

    DeferredImageLoader(
            ImageView imageView,
            boolean useOnlyHeight,
            Picasso picasso,
            String url,
            Drawable placeholderDrawable,
            Transformation transformation,
            List transformations
    ) {
        target = new WeakReference<>(imageView);
        this.useOnlyHeight = useOnlyHeight;
        this.picasso = picasso;
        this.url = url;
        this.placeholderDrawable = placeholderDrawable;
        this.transformation = transformation;
        this.transformations = transformations;
        // The attach listener lets the pre-draw listener follow the view across detach and
        // reattach.
        imageView.addOnAttachStateChangeListener(this);
        // A non-null window token means the view is already attached, and onViewAttachedToWindow
        // will not fire for that attachment, so it is called directly.
        if (imageView.getWindowToken() != null) {
            onViewAttachedToWindow(imageView);
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        v.getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        v.getViewTreeObserver().removeOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        ImageView imageView = (ImageView) target.get();
        if (imageView == null) {
            // Always returning true lets the current frame draw; this listener only watches for a
            // usable size.
            return true;
        }

        ViewTreeObserver observer = imageView.getViewTreeObserver();
        if (!observer.isAlive()) {
            return true;
        }

        int width = imageView.getWidth();
        int height = imageView.getHeight();

        // With useOnlyHeight a zero width is accepted, since only the height goes into the URL. A
        // pending layout means the size may still change, so loading waits for a later frame.
        if ((useOnlyHeight || width > 0) && height > 0 && !imageView.isLayoutRequested()) {
            // Unregistering before loading makes this a one-shot: later frames will not start a
            // second request.
            imageView.removeOnAttachStateChangeListener(this);
            observer.removeOnPreDrawListener(this);
            target.clear();

            String resizedUrl;
            if (useOnlyHeight) {
                resizedUrl = WebClient.getFullImageUrl(url, height);
            } else {
                resizedUrl = WebClient.getFullImageUrl(url, width, height);
            }
            if (resizedUrl == null) {
                // Without a URL, any earlier request on this view is cancelled so it cannot
                // overwrite the placeholder later.
                picasso.cancelRequest(imageView);
                imageView.setImageDrawable(placeholderDrawable);
            } else {
                RequestCreator requestCreator = picasso.load(resizedUrl)
                        .placeholder(placeholderDrawable);

                // A single transformation takes precedence; the list is applied only when no
                // single transformation was given.
                if (transformation != null) {
                    requestCreator.transform(transformation);
                } else if (transformations != null) {
                    requestCreator.transform(transformations);
                }

                requestCreator.into(imageView);
            }
        }
        return true;
    }

    void cancel() {
        ImageView imageView = (ImageView) target.get();
        if (imageView == null) {
            return;
        }

        target.clear();
        imageView.removeOnAttachStateChangeListener(this);
        ViewTreeObserver observer = imageView.getViewTreeObserver();
        // A dead observer can no longer be modified, so removal is attempted only while it is
        // alive.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
    }
}
