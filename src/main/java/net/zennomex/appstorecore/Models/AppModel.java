/*
 * Gson mapping of one store app, covering its id, names, download links, icons, photos,
 * attributes, ratings, dates, install count and category id. Most setters replace the field. Icons
 * and photos each live in one list for the object's whole lifetime, refilled by their setters and
 * returned directly by their getters. isXapk reads only the first download link.
 */
package net.zennomex.appstorecore.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.zennomex.core.Model.MongoDate;
import net.zennomex.core.Model.MongoId;

public class AppModel {
    @SerializedName("_id")
    @Expose
    private MongoId id;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Alias")
    @Expose
    private String alias;

    /**
     * Left null when the JSON has no LinkDownloads key, unlike the icon and photo lists, which
     * start empty.
     */
    @SerializedName("LinkDownloads")
    @Expose
    private List<String> linkDownloads = null;
    @SerializedName("SmallText")
    @Expose
    private String smallText;
    @SerializedName("Icons")
    @Expose
    private List<String> icons = new ArrayList<String>();
    @SerializedName("Photos")
    @Expose
    private List<String> photos = new ArrayList<String>();
    @SerializedName("Attributes")
    @Expose
    private AppAttributesModel attributes;
    @SerializedName("RatingValues")
    @Expose
    private RatingValuesModel ratingValues;
    /**
     * Gson fills this only from the exact key DatePushlish.
     */
    @SerializedName("DatePushlish")
    @Expose
    private MongoDate datePushlish;
    @SerializedName("DateLastUpdate")
    @Expose
    private MongoDate dateLastUpdate;
    @SerializedName("InstallCount")
    @Expose
    private Integer installCount;
    /**
     * Read from the key CategoryModel and kept only as the category's id, not a full category
     * object.
     */
    @SerializedName("CategoryModel")
    @Expose
    private MongoId category;

    public MongoId getId() {
        return id;
    }

    public void setId(MongoId id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public List<String> getLinkDownloads() {
        return linkDownloads;
    }

    public void setLinkDownloads(List<String> linkDownloads) {
        this.linkDownloads = linkDownloads;
    }

    public String getSmallText() {
        return smallText;
    }

    public void setSmallText(String smallText) {
        this.smallText = smallText;
    }

    public List<String> getPhotos() {
        return photos;
    }

    /**
     * Copies the given items into the existing list, so earlier references from getPhotos see the
     * new content. A null argument makes addAll throw NullPointerException.
     */
    public void setPhotos(List<String> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
    }

    public List<String> getIcons() {
        return icons;
    }

    /**
     * Same copy-in rule as setPhotos. Passing the list from getIcons itself would clear it before
     * copying, leaving it empty.
     */
    public void setIcons(List<String> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
    }

    public AppAttributesModel getAttributes() {
        return attributes;
    }

    public void setAttributes(AppAttributesModel attributes) {
        this.attributes = attributes;
    }

    public RatingValuesModel getRatingValues() {
        return ratingValues;
    }

    public void setRatingValues(RatingValuesModel ratingValues) {
        this.ratingValues = ratingValues;
    }

    public MongoDate getDatePushlish() {
        return datePushlish;
    }

    public void setDatePushlish(MongoDate datePushlish) {
        this.datePushlish = datePushlish;
    }

    public MongoDate getDateLastUpdate() {
        return dateLastUpdate;
    }

    public void setDateLastUpdate(MongoDate dateLastUpdate) {
        this.dateLastUpdate = dateLastUpdate;
    }

    public Integer getInstallCount() {
        return installCount;
    }

    public void setInstallCount(Integer installCount) {
        this.installCount = installCount;
    }

    public MongoId getCategory() {
        return category;
    }

    public void setCategory(MongoId category) {
        this.category = category;
    }

    /**
     * True when the first download link names an .xapk bundle.
     */
    public boolean isXapk() {
        // Short-circuits on a null or empty list; otherwise it compares without regard to case. A
        // first link ending in App.XAPK gives true, and one ending in .apk gives false.
        return linkDownloads != null && linkDownloads.size() > 0 && linkDownloads.get(0).toLowerCase().endsWith(".xapk");
    }
}
