package net.zennomex.appstorecore.Models;

/**
 * Gson shape of the per-star rating counts; nothing reads its entries.
 */
public class RatingArrayModel {
}
