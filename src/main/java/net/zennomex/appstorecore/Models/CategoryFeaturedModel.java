/*
 * Featured-category variant of CategoryModel that inherits all of its Gson-mapped fields
 * unchanged.
 */
package net.zennomex.appstorecore.Models;

public class CategoryFeaturedModel extends CategoryModel {

}
