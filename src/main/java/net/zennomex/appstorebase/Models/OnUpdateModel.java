/*
 * Same Date, Client and Author mapping as the creation record, held as a separate type and filled
 * by Gson through the SerializedName keys. Client is null until it is set or read from JSON, and
 * getClient returns the stored list itself.
 */
package net.zennomex.appstorebase.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OnUpdateModel {
    @SerializedName("Date")
    @Expose
    private MongoDate date;
    @SerializedName("Client")
    @Expose
    private List<Object> client = null;
    @SerializedName("Author")
    @Expose
    private AuthorModel author;

    public MongoDate getDate() {
        return date;
    }

    public void setDate(MongoDate date) {
        this.date = date;
    }

    public List<Object> getClient() {
        return client;
    }

    public void setClient(List<Object> client) {
        this.client = client;
    }

    public AuthorModel getAuthor() {
        return author;
    }

    public void setAuthor(AuthorModel author) {
        this.author = author;
    }
}
