/*
 * Binds the core Device to the application context, so it can only be built after
 * Application.onCreate has set the instance.
 */
package net.zennomex.appstore.System;

import android.os.Build;

import java.util.HashMap;

import net.zennomex.appstore.Application;
import net.zennomex.core.Helpers.HardwareHelper;

/**
 * The core Device on the application context, plus the facts the store registers a device with.
 */
public class Device extends net.zennomex.core.System.Device {

    public Device() {
        super(Application.getContext());
    }

    /**
     * Gathers identifiers and build facts into a new string map; the SDK level becomes its decimal
     * text, and both MAC addresses come from HardwareHelper.
     */
    public HashMap<String, String> getAll() {
        HashMap<String, String> all = new HashMap<>();
        all.put("androidId", getAndroidId());
        all.put("pseudoUniqueId", getPseudoUniqueID());
        all.put("manufacturer", getEasyDeviceMod().getManufacturer());
        all.put("model", getEasyDeviceMod().getModel());
        all.put("osVersion", getEasyDeviceMod().getOSVersion());
        all.put("sdkInt", Integer.toString(Build.VERSION.SDK_INT));
        all.put("wifiMac", HardwareHelper.getWifiMacAddress(Application.getContext()));
        all.put("ethernetMac", HardwareHelper.getEthernetMacAddress());
        return all;
    }
}
