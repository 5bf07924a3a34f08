/*
 * Extends Glide's RequestBuilder so its option and load methods return GlideRequest, keeping
 * chained calls typed to this class. The option setters make sure the held requestOptions is a
 * GlideOptions, converting it on first use, then apply the change through GlideOptions. The load,
 * apply and clone methods delegate to the parent and return either this or the parent's result
 * cast.
 */
package is.renvavia.xapkinstall;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * GlideOption继承RequestOptions,GlideRequest继承RequestBuilder。
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private: instances come from GlideRequests.as, which passes its own manager and
     * context.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClazz,
                 @NonNull Context context) {
        super(glide, requestManager, transcodeClazz, context);
    }

    @NonNull
    public GlideRequest<TranscodeType> placeholder(int placeholderResId) {
        // A first call with plain options takes the else branch. For example, in placeholder(r)
        // followed by error(e), placeholder converts the options, and error then finds a
        // GlideOptions and takes this branch.
        if (this.getMutableOptions() instanceof GlideOptions) {
            this.requestOptions = ((GlideOptions) this.getMutableOptions()).placeholder(placeholderResId);
        } else {
            // apply copies the current settings first, so options set earlier survive the
            // conversion.
            this.requestOptions = (new GlideOptions()).apply(this.requestOptions).placeholder(placeholderResId);
        }

        return this;
    }

    @NonNull
    public GlideRequest<TranscodeType> error(int errorResId) {
        if (this.getMutableOptions() instanceof GlideOptions) {
            this.requestOptions = ((GlideOptions) this.getMutableOptions()).error(errorResId);
        } else {
            this.requestOptions = (new GlideOptions()).apply(this.requestOptions).error(errorResId);
        }

        return this;
    }

    @NonNull
    public GlideRequest<TranscodeType> override(int width, int height) {
        if (this.getMutableOptions() instanceof GlideOptions) {
            this.requestOptions = ((GlideOptions) this.getMutableOptions()).override(width, height);
        } else {
            this.requestOptions = (new GlideOptions()).apply(this.requestOptions).override(width, height);
        }

        return this;
    }

    @NonNull
    public GlideRequest<TranscodeType> centerCrop() {
        if (this.getMutableOptions() instanceof GlideOptions) {
            this.requestOptions = ((GlideOptions) this.getMutableOptions()).centerCrop();
        } else {
            this.requestOptions = (new GlideOptions()).apply(this.requestOptions).centerCrop();
        }

        return this;
    }

    @NonNull
    public GlideRequest<TranscodeType> fitCenter() {
        if (this.getMutableOptions() instanceof GlideOptions) {
            this.requestOptions = ((GlideOptions) this.getMutableOptions()).fitCenter();
        } else {
            this.requestOptions = (new GlideOptions()).apply(this.requestOptions).fitCenter();
        }

        return this;
    }

    @NonNull
    public GlideRequest<TranscodeType> apply(RequestOptions options) {
        // The parent's result is ignored and this is returned, which relies on the parent changing
        // this builder in place.
        super.apply(options);

        return this;
    }

    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        super.load(model);
        return this;
    }

    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        super.load(string);
        return this;
    }

    @NonNull
    public GlideRequest<TranscodeType> load(@DrawableRes @RawRes Integer resourceId) {
        // Unlike the other loads, this casts the parent's return value, which holds only while the
        // parent returns this builder.
        return (GlideRequest) super.load(resourceId);
    }

    @NonNull
    public GlideRequest<TranscodeType> clone() {
        // Object.clone keeps the runtime class, so the cast to GlideRequest holds.
        return (GlideRequest) super.clone();
    }
}
