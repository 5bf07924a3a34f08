/*
 * Reads the hardware address of the wired (eth0) or wireless (wlan0) interface as a
 * colon-separated hex string. Each getter first asks fetchMACAddress, which scans the Java network
 * interface list. If that gives null or an empty string, the getter reads the interface's sysfs
 * address file instead, or asks WifiManager for wireless before Android M. Whatever path runs, a
 * null or empty result is replaced by a fixed default address, so neither getter returns null or
 * an empty string.
 */
package net.zennomex.core.Helpers;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class HardwareHelper {

    public static String getEthernetMacAddress(){
        String macAddr = fetchMACAddress("eth0");
        if(macAddr == null || macAddr.equals("")){
            try{
                File f = new File("/sys/class/net/eth0/address");
                if(f.exists()){
                    BufferedReader br = new BufferedReader(new FileReader(f));
                    String t="";
                    String s;
                    // Lines are joined with no separator, and the text is uppercased to match the
                    // format fetchMACAddress produces.
                    while ((s = br.readLine()) != null) { t+=s; }
                    br.close();
                    macAddr = t.toUpperCase();
                }
            }catch (Exception ignored){}
        }

        if(macAddr == null || macAddr.equals("")){
            macAddr = "02:00:00:00:00:00";
        }

        return macAddr;
    }

    public static String getWifiMacAddress(Context context) {
        String macAddr = fetchMACAddress("wlan0");
        if(macAddr == null || macAddr.equals("")){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try{
                    File f = new File("/sys/class/net/wlan0/address");
                    if(f.exists()){
                        BufferedReader br = new BufferedReader(new FileReader(f));
                        String t="";
                        String s;
                        while ((s = br.readLine()) != null) { t+=s; }
                        br.close();
                        macAddr = t.toUpperCase();
                    }
                }catch (Exception ignored){}
            }else {
                WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // Unlike the other two paths, this value is not uppercased.
                macAddr = wifiMan.getConnectionInfo().getMacAddress();
            }
        }

        if(macAddr == null || macAddr.equals("")){
            macAddr = "02:00:00:00:00:00";
        }

        return macAddr;
    }

    public static String fetchMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Names match case-insensitively and only the first match is used; a missing
                // interface falls through to the empty-string return.
                if (!intf.getName().equalsIgnoreCase(interfaceName)){
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();

                if (mac==null){
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Each byte becomes two uppercase hex digits and a colon, e.g. bytes 0x0A,0xFF
                    // give "0A:FF:", and the trailing colon is then removed to give "0A:FF".
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length()>0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
}
