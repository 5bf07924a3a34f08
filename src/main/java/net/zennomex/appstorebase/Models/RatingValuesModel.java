/*
 * Gson mapping of a rating summary: the Rating value, a RatingArray object and the CommentCount.
 */
package net.zennomex.appstorebase.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RatingValuesModel {
    /**
     * This is a boxed Float, so a missing Rating stays null, and unboxing it into a float then
     * throws NullPointerException.
     */
    @SerializedName("Rating")
    @Expose
    private Float rating;
    @SerializedName("RatingArray")
    @Expose
    private RatingArrayModel ratingArray;
    /**
     * Integer for the same reason: null means the key was absent, not zero comments.
     */
    @SerializedName("CommentCount")
    @Expose
    private Integer commentCount;

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public RatingArrayModel getRatingArray() {
        return ratingArray;
    }

    public void setRatingArray(RatingArrayModel ratingArray) {
        this.ratingArray = ratingArray;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }
}
