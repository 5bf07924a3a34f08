/*
 * Each method builds a Glide request through GlideApp, sets what shows while loading and on
 * failure, and starts the load into the given view.
 */
package net.zennomex.appstore.Helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import is.renvavia.xapkinstall.GlideApp;
import is.renvavia.xapkinstall.GlideRequest;

import net.zennomex.appstore.R;

/**
 * Loads app icons and category icons into views through Glide, with the store's placeholders.
 */
public class ImageHelper {

    /**
     * The app icon mipmap stands in both while loading and when the load fails.
     */
    public static void AppIconRender(Context context, ImageView imageView, String url) {
        GlideRequest<Drawable> request = GlideApp.with(context).load(url);
        request.centerCrop();
        request.fitCenter();
        request.placeholder(R.mipmap.app_icon);
        request.error(R.mipmap.app_icon);
        request.into(imageView);
    }

    public static void CategoryRender(Context context, ImageView imageView, String url) {
        categoryRender(GlideApp.with(context).load(url), imageView);
    }

    public static void CategoryRender(Context context, ImageView imageView, int drawable) {
        categoryRender(GlideApp.with(context).load(drawable), imageView);
    }

    /**
     * Shared tail of both CategoryRender overloads, for a URL or a drawable resource id; the logo
     * drawable stands in while loading and on failure.
     */
    private static void categoryRender(GlideRequest<Drawable> request, ImageView imageView) {
        request.error(R.drawable.hdplaylogo);
        request.placeholder(R.drawable.hdplaylogo);
        request.into(imageView);
    }
}
