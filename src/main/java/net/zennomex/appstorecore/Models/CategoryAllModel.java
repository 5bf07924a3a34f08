/*
 * Category model for the full category list, adding nothing to CategoryModel's fields.
 */
package net.zennomex.appstorecore.Models;

public class CategoryAllModel extends CategoryModel {

}
