/*
 * Stand-in for the system Wi-Fi service's network reader, which phones without backup sessions
 * reach over a socket. It reads the supplicant's own file (network={...} blocks of
 * wpa_supplicant.conf) instead.
 */
package com.huawei.wifi;

import android.content.ContentValues;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class WifiPasswordExtractor {
    private static final String SUPPLICANT_CONF = "/data/misc/wifi/wpa_supplicant.conf";

    /**
     * Returns one record per network ("ssid", "key_mgmt", "psk", "wep_key0"), or null when the file
     * cannot be read.
     */
    public ContentValues[] getNetworks() {
        List<ContentValues> networks = read();
        return networks == null ? null : networks.toArray(new ContentValues[0]);
    }

    /** Returns the number of networks, or -1 when the file cannot be read. */
    public int countWifiNetworks() {
        List<ContentValues> networks = read();
        return networks == null ? -1 : networks.size();
    }

    private List<ContentValues> read() {
        List<ContentValues> networks = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(SUPPLICANT_CONF), StandardCharsets.UTF_8))) {
            ContentValues current = null;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                if (line.startsWith("network={")) {
                    current = new ContentValues();
                } else if (line.equals("}") && current != null) {
                    networks.add(current);
                    current = null;
                } else if (current != null && line.contains("=")) {
                    int eq = line.indexOf('=');
                    current.put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
        } catch (IOException e) {
            return null;
        }
        return networks;
    }
}
