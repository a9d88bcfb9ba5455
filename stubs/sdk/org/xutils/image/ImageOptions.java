// Stand-in for xUtils3's org.xutils.image.ImageOptions (not the vendor's code): the display
// options that org.xutils.x's image loader stand-in applies. Only the builder methods the app calls.
package org.xutils.image;

import android.widget.ImageView;

public class ImageOptions {
    private boolean ignoreGif = true;
    private boolean circular;
    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER_CROP;

    private ImageOptions() {
    }

    /** true: a GIF is shown as a still picture (its first frame); false: it is animated. */
    public boolean isIgnoreGif() {
        return ignoreGif;
    }

    /** true: the picture is cut to a circle (centre square, then round). */
    public boolean isCircular() {
        return circular;
    }

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setIgnoreGif(boolean ignoreGif) {
            options.ignoreGif = ignoreGif;
            return this;
        }

        public Builder setCircular(boolean circular) {
            options.circular = circular;
            return this;
        }

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            options.imageScaleType = scaleType;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
