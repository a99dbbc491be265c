/*
 * Static helpers over Android's WifiManager for joining, finding, enabling and removing saved
 * networks and for reading the device's IP address. connect() derives the security type from a
 * scan result's capabilities, builds a matching WifiConfiguration, adds it and enables it.
 * findNetworkId and forgetNetwork search the saved networks, comparing SSIDs through ssidMatches
 * so that quoted and unquoted names match regardless of case. The static lastScanResult and
 * lastNetworkId hold the latest network passed to connect or found, and all callers share them.
 */
package com.briritor.kernel.net.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class WifiUtils
{
    public static ScanResult lastScanResult = null;

    public static int lastNetworkId = -1;

    /**
     * Returns false for a null scan result or when addNetwork gives -1. Otherwise it returns the
     * result of enableNetwork with disableOthers true, so the other saved networks are disabled
     * while this one is tried. The key is ignored for open networks.
     */
    public static boolean connect(ScanResult scanResult, String key,
                               Context paramActivity)
    {

        if (scanResult == null) return false;

        lastScanResult = scanResult;

        WifiManager wifiManager = (WifiManager) paramActivity
                .getSystemService(Context.WIFI_SERVICE);

        WifiConfiguration wifiConfiguration = new WifiConfiguration();

        // Clearing the bit sets leaves only the flags that each branch sets below.
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();

        String SSID = scanResult.SSID;
        // For example, [WPA2-PSK-CCMP][ESS] yields PSK and [ESS] yields OPEN. PSK and EAP both
        // fall through to the WPA branch.
        String mode = detectSecurity(scanResult.capabilities);
        if(mode.equalsIgnoreCase("OPEN"))
        {
            // Android reads a plain-text SSID only when it is wrapped in double quotes; without
            // them it is taken as hex.
            wifiConfiguration.SSID = "\"" + SSID + "\"";
            wifiConfiguration.allowedKeyManagement.set(
                    WifiConfiguration.KeyMgmt.NONE);
            lastNetworkId = wifiManager.addNetwork(wifiConfiguration);
            if(lastNetworkId == -1)
            {
                return false;
            }
        }
        else if(mode.equalsIgnoreCase("WEP"))
        {
            wifiConfiguration.SSID = "\"" + SSID + "\"";
            // Quoting marks the key as ASCII text. It goes in slot 0, which is also the slot used
            // to transmit.
            wifiConfiguration.wepKeys[0] = "\"" + key + "\"";
            wifiConfiguration.wepTxKeyIndex = 0;
            wifiConfiguration.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfiguration.allowedGroupCiphers.set(
                    WifiConfiguration.GroupCipher.WEP40);
            lastNetworkId = wifiManager.addNetwork(wifiConfiguration);
            if(lastNetworkId == -1)
            {
                return false;
            }
        }
        else
        {
            // WPA
            wifiConfiguration.SSID = "\"" + SSID + "\"";
            // A quoted preSharedKey is taken as a passphrase. hiddenSSID makes the device probe
            // for the name even when it is not broadcast, and allowing TKIP and CCMP over both WPA
            // and RSN lets either WPA generation match.
            wifiConfiguration.preSharedKey = "\"" + key + "\"";
            wifiConfiguration.hiddenSSID = true;
            wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
            wifiConfiguration.allowedGroupCiphers.set(
                    WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(
                    WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedKeyManagement.set(
                    WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfiguration.allowedPairwiseCiphers.set(
                    WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfiguration.allowedPairwiseCiphers.set(
                    WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfiguration.allowedProtocols.set(
                    WifiConfiguration.Protocol.RSN);
            wifiConfiguration.allowedProtocols.set(
                    WifiConfiguration.Protocol.WPA);
            lastNetworkId = wifiManager.addNetwork(wifiConfiguration);
            if(lastNetworkId == -1)
            {
                return false;
            }
        }
        return wifiManager.enableNetwork(lastNetworkId, true);
    }

    /**
     * Get configured network id (from configured networks) for a specified
     * network.
     *
     * @param scanResult ScanResult network to find
     * @return int Network id (from configured networks)
     */
    public static int findNetworkId(ScanResult scanResult, Context context)
    {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> networks = wifiManager
                .getConfiguredNetworks();
        // A null scan result and a null list of saved networks both give -1, the same value as no
        // match.
        if((networks == null) || (scanResult == null))
        {
            return -1;
        }
        // The first saved network whose SSID matches wins, and its id is also stored in
        // lastNetworkId.
        for(int foreach = 0; foreach < networks.size(); foreach++)
        {
            if(ssidMatches(networks.get(foreach).SSID, scanResult.SSID))
            {
                lastNetworkId = networks.get(foreach).networkId;
                return lastNetworkId;
            }
        }
        return -1;
    }

    /**
     * A name that starts with a quote loses its first and last character before the comparison,
     * which ignores case, so the quoted name "Home" matches home.
     */
    public static boolean ssidMatches(String first, String second)
    {
        if(first == null || second == null)
        {
            return false;
        }
        if(first.startsWith("\""))
        {
            first = first.substring(1, first.length() - 1);
        }
        if(second.startsWith("\""))
        {
            second = second.substring(1, second.length() - 1);
        }
        return first.equalsIgnoreCase(second);
    }

    /**
     * -1 is the failure value of addNetwork and findNetworkId, so it is rejected before the list
     * is read. The id must also be among the saved networks, and the configuration is saved only
     * after the lookup succeeds.
     */
    public static boolean enableNetworkById(WifiManager adm, int networkId)
    {
        if(networkId == -1)
        {
            return false;
        }
        List<WifiConfiguration> networks = adm.getConfiguredNetworks();
        if (networks == null || networks.size() <= 0){
            return false;
        }
        for(int foreach = 0; foreach < networks.size(); foreach++)
        {
            if(networks.get(foreach).networkId == networkId)
            {
                boolean result = adm.enableNetwork(networkId, true);
                adm.saveConfiguration();
                return result;
            }
        }
        return false;
    }


    /**
     * Checks EAP first, then PSK, then WEP, so a string that names both PSK and EAP yields EAP.
     * Anything else counts as OPEN.
     */
    private static String detectSecurity(String capabilities)
    {
        final String types[] = { "WEP", "PSK", "EAP" };
        for(int foreach = types.length - 1; foreach >= 0; foreach--)
        {
            if(capabilities.contains(types[foreach]))
            {
                return types[foreach];
            }
        }
        return "OPEN";
    }


    /**
     * With Wi-Fi off, returns the first non-loopback address of any interface, which may be an
     * IPv6 address. With Wi-Fi on, it converts the int address from WifiInfo. Returns null when no
     * such address is found or listing the interfaces fails.
     */
    public static String getLocalIpAddress(Context context) {
        String result = null;
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            Enumeration<NetworkInterface> en;
            try {
                en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface intf = en.nextElement();
                    Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            } catch (SocketException ex) {
                ex.printStackTrace();
            }

        }
        else
        {
            // errors not handled
            @SuppressWarnings("deprecation")
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            result = intToIp(ipAddress);
        }
        return result;

    }

    /**
     * The int holds the address with the lowest byte first, so it is printed from the low byte up:
     * 0x0101A8C0 gives 192.168.1.1.
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);

    }




    /**
     * Does nothing when context or ssid is null. Otherwise it removes only the first saved network
     * with a matching SSID, saves, and resets lastNetworkId to -1 even when nothing matched.
     */
    public static void forgetNetwork(Context context,String ssid) {
        if (context != null && ssid != null) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            List<WifiConfiguration> networks = wm.getConfiguredNetworks();
            if (networks != null) {
                for(WifiConfiguration net : networks) {
                    if(ssidMatches(net.SSID, ssid)) {
                        wm.removeNetwork(net.networkId);
                        wm.saveConfiguration();
                        break;
                    }
                }
            }
            lastNetworkId = -1;
        }
    }

}
