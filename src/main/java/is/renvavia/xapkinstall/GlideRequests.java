/*
 * Extends Glide's RequestManager so it hands out GlideRequest builders and stores GlideOptions. as
 * builds GlideRequest instances directly, and the other request methods cast the parent's result
 * on that basis. setRequestOptions converts any plain options before passing them up.
 */
package is.renvavia.xapkinstall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * GlideOption继承RequestOptions,GlideRequest继承RequestBuilder。
 */

public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                         @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Builds a GlideRequest directly. The casts in asBitmap, asDrawable and the two loads hold
     * only while the parent creates its requests through this method.
     */
    @NonNull
    public <ResourceType> GlideRequest<ResourceType>as(@NonNull Class<ResourceType> resourceClass){
        // Passes this manager along with the Glide instance and context held in the parent's
        // fields.
        return new GlideRequest<>(this.glide, this, resourceClass, this.context);
    }

    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest) super.asBitmap();
    }

    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest) super.asDrawable();
    }

    @NonNull
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest) super.load(string);
    }

    @NonNull
    public GlideRequest<Drawable> load(@Nullable Integer resourceId) {
        return (GlideRequest) super.load(resourceId);
    }

    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Both branches hand the parent a GlideOptions; plain RequestOptions are copied into a
        // fresh one via apply, which keeps their settings.
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions((new GlideOptions()).apply(requestOptions));
        }
    }

}
