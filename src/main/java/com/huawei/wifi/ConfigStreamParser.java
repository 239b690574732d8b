package com.huawei.wifi;

import android.content.ContentValues;
import android.util.Xml;

import app.log.BackupLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the networks of the system's Wi-Fi config store (WifiConfigStore.xml). Each network gives
 * one record with "ssid", "key_mgmt" (NONE, WPA_PSK or WPA_EAP) and "psk" or "wep_key0". A quoted
 * SSID is kept with its quotes, as WifiConfiguration.SSID holds it; a hex SSID becomes
 * "ENCODED_" and its hex digits.
 */
public final class ConfigStreamParser {
    private static final String TAG = "ConfigStreamParser";

    private ConfigStreamParser() {
    }

    /**
     * Returns the stored networks, or null when the stream cannot be read.
     */
    public static ContentValues[] parseConfigs(InputStream in) {
        List<ContentValues> configs = parse(in);
        return configs == null ? null : configs.toArray(new ContentValues[0]);
    }

    /**
     * Returns the number of stored networks, or -1 when the stream cannot be read.
     */
    public static int countConfigs(InputStream in) {
        List<ContentValues> configs = parse(in);
        return configs == null ? -1 : configs.size();
    }

    private static List<ContentValues> parse(InputStream in) {
        if (in == null) {
            return null;
        }
        List<ContentValues> configs = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            ContentValues current = null;
            String arrayName = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG && "WifiConfiguration".equals(parser.getName())) {
                    if (current != null && current.containsKey("ssid")) {
                        configs.add(current);
                    }
                    current = null;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("WifiConfiguration".equals(tag)) {
                    current = new ContentValues();
                    continue;
                }
                if (current == null) {
                    continue;
                }
                String name = parser.getAttributeValue(null, "name");
                if ("string-array".equals(tag)) {
                    arrayName = name;
                } else if ("item".equals(tag) && "WEPKeys".equals(arrayName) && !current.containsKey("wep_key0")) {
                    String key = parser.getAttributeValue(null, "value");
                    if (key != null && !key.isEmpty()) {
                        current.put("wep_key0", key);
                    }
                } else if ("string".equals(tag)) {
                    readString(parser, name, current);
                } else if ("byte-array".equals(tag) && "AllowedKeyMgmt".equals(name)) {
                    current.put("key_mgmt", keyMgmt(parser.nextText()));
                }
            }
        } catch (Exception e) {
            BackupLog.logError(TAG, "parse wifi config store fail");
            return null;
        }
        return configs;
    }

    private static void readString(XmlPullParser parser, String name, ContentValues current) throws Exception {
        if ("SSID".equals(name)) {
            String ssid = parser.nextText();
            current.put("ssid", ssid.startsWith("\"") ? ssid : "ENCODED_" + ssid);
        } else if ("PreSharedKey".equals(name)) {
            current.put("psk", parser.nextText());
        }
    }

    /**
     * The key management set is written as hex bytes of a bit set: bit 0 NONE, bit 1 WPA_PSK,
     * bit 2 WPA_EAP.
     */
    private static String keyMgmt(String hex) {
        int bits = 0;
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            bits |= Integer.parseInt(hex.substring(i, i + 2), 16) << (4 * i);
        }
        if ((bits & 2) != 0) {
            return "WPA_PSK";
        }
        if ((bits & 4) != 0) {
            return "WPA_EAP";
        }
        return "NONE";
    }
}
