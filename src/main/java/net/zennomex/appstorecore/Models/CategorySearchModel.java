/*
 * Category type for search results, carrying CategoryModel's fields with no additions.
 */
package net.zennomex.appstorecore.Models;

public class CategorySearchModel extends CategoryModel {

}
