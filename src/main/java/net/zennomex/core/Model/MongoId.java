/*
 * Gson model mapping the JSON key $id to one string field, with a getter and setter.
 */
package net.zennomex.core.Model;

import com.google.gson.annotations.SerializedName;

public class MongoId {
    @SerializedName("$id")
    private String $id;

    public String get$id() {
        return $id;
    }

    public void set$id(String $id) {
        this.$id = $id;
    }
}
