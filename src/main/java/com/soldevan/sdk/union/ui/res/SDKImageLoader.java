/*
 * Shows a URL's image in an ImageView through the shared Universal Image Loader instance, scaling
 * it exactly and caching in memory and on disc.
 */
package com.soldevan.sdk.union.ui.res;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class SDKImageLoader {

    private static ImageLoader imageLoader = ImageLoader.getInstance();
    private static DisplayImageOptions options;

    public static void show(ImageView image, String url, Context mContext, ImageLoadingListener listener) {
        // Init runs with a default configuration on every call, so callers need no separate setup
        // step before show.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory()
                .cacheOnDisc()
                .build();
        // The listener gets the library's loading callbacks for this one request.
        imageLoader.displayImage(url, image, options, listener);
    }
}
