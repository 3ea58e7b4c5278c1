package com.jalviren.glass.prank;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded bitmap into its view, unless the view has since been bound to another path.
 */
public class ImageLoadingTask implements ImageLoader.LoadCallback {
    private final ImageView imageView;
    private final String path;

    public ImageLoadingTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    public void onBitmapLoaded(BitmapDrawable drawable) {
        if (path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
