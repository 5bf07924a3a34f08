/*
 * Subclass of CategoryModel adding no members; it differs only by type.
 */
package net.zennomex.appstorebase.Models;

public class CategorySearchModel extends CategoryModel {
}
