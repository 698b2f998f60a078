/*
 * Contract for loading an image from a URL into an ImageView.
 */
package eu.zalmelio.simpleviewpager;

import android.widget.ImageView;

public interface ImageUrlLoader {
    void loadImage(ImageView imageView, String url, int target);
}
