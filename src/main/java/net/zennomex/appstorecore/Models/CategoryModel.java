/*
 * Holds one store category as Gson maps it from a JSON object whose keys are the names in the
 * SerializedName annotations, such as "_id" and "Title". Most fields only have setters, so callers
 * mainly read the id, title, icons and selected flag. A missing key leaves its field null, and the
 * getters return that null, except getSelected.
 */
package net.zennomex.appstorecore.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.zennomex.core.Model.MongoId;

public class CategoryModel {
    @SerializedName("_id")
    @Expose
    private MongoId id;
    @SerializedName("Title")
    @Expose
    private String title;
    @SerializedName("Alias")
    @Expose
    private String alias;
    @SerializedName("Photos")
    @Expose
    private List<String> photos = null;
    @SerializedName("Icons")
    @Expose
    private List<String> icons = null;

    @SerializedName("Order")
    @Expose
    private Integer order;

    @SerializedName("Selected")
    @Expose
    private Integer selected;
    @SerializedName("bgColor")
    @Expose
    private String bgColor = null;

    public MongoId getId() {
        return id;
    }

    public void setId(MongoId id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public List<String> getIcons() {
        return icons;
    }

    public void setIcons(List<String> icons) {
        this.icons = icons;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Treats an absent or null "Selected" value as 0, so callers can unbox or compare without a
     * null check; a JSON value of 1 comes back as 1.
     */
    public Integer getSelected() {
        return this.selected == null ? 0 : this.selected;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
}
