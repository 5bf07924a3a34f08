/*
 * Holds fixed integer string resource ids. Update passes six of them to Activity.getString: the
 * title, cancel, update and install labels, and two messages. It reads lang_HDPlaystore_update_msg
 * and lang_install_app_msg with the app name as a format argument.
 */
package net.zennomex.core;

public final class R$string {
    public static final int app_cancel = 0x7f10001d;
    public static final int custom_dialog_ok = 0x7f100037;
    public static final int err_open_app = 0x7f100039;
    public static final int lang_ErrorDialog_title = 0x7f10003d;
    public static final int lang_HDPlaystore_update_msg = 0x7f10003e;
    public static final int lang_alert_btn_destroy = 0x7f100044;
    public static final int lang_alert_cancel = 0x7f100045;
    public static final int lang_alert_title = 0x7f10004c;
    public static final int lang_btn_installapp = 0x7f100057;
    public static final int lang_btn_updateapp = 0x7f10005f;
    public static final int lang_install_app_msg = 0x7f10006f;
    public static final int msg_network_not_avalible = 0x7f1000b4;
    public static final int msg_network_not_avalible_btn = 0x7f1000b5;
}
