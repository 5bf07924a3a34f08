/*
 * Gson model mapping the JSON keys sec and usec to two Integer fields.
 */
package net.zennomex.core.Model;

import com.google.gson.annotations.SerializedName;

public class MongoDate {
    @SerializedName("sec")
    private Integer sec;
    @SerializedName("usec")
    private Integer usec;
}
