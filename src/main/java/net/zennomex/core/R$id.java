/*
 * Holds fixed integer view ids as public constants, one per named view.
 */
package net.zennomex.core;

public final class R$id {
    public static final int button = 0x7f090083;
    public static final int button1 = 0x7f090084;
    public static final int textDialog = 0x7f0901aa;
    public static final int textTitle = 0x7f0901ad;
}
