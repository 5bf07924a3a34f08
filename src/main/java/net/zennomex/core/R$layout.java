/*
 * Holds the fixed integer id of one layout as a constant.
 */
package net.zennomex.core;

public final class R$layout {
    public static final int custom_confirm_dialog = 0x7f0c0026;
}
