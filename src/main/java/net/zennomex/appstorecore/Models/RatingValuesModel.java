/*
 * Gson target for a rating summary: average rating, comment count and per-level breakdown, of
 * which only the average is readable.
 */
package net.zennomex.appstorecore.Models;

import com.google.gson.annotations.SerializedName;

public class RatingValuesModel {
    @SerializedName("Rating")
    private Float rating;
    @SerializedName("CommentCount")
    private Integer commentCount;
    @SerializedName("RatingArray")
    private RatingArrayModel ratingArray;

    public Float getRating() {
        return rating;
    }
}
