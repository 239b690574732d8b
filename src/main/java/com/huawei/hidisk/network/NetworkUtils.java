/*
 * Static helpers that read the kernel ARP table at /proc/net/arp to map IP addresses to MAC
 * addresses, check Wi-Fi state through Android system services, and probe TCP ports. The methods
 * share three static fields: a stored Context and the last seen SSID and BSSID. isWifiConnected
 * uses the stored Context when passed null, so setContext must run first in that case.
 * isConnectedToLastWifi compares the current Wi-Fi against the stored pair and then overwrites it,
 * so each call changes what the next call compares against. getIpMacPairs and getMacByIp both
 * parse the ARP file with readLine and the two patterns.
 */
package com.huawei.hidisk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.log.BackupLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtils {
    public static final Pattern ipPattern = Pattern
            .compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
    /**
     * Two to six colon-separated groups of one or two hex characters; group 1 captures the whole
     * address, which getMacByIp reads.
     */
    public static final Pattern macPattern = Pattern.compile("((([0-9,A-F,a-f]{1,2}:){1,5})[0-9,A-F,a-f]{1,2})");
    /**
     * Shared by every caller; isConnectedToLastWifi both reads and overwrites this and lastBssid.
     */
    public static String lastSsid = null;
    public static String lastBssid = null;
    public static Context context = null;

    /**
     * Returns the Context of this application
     *
     * @return the application Context
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Reads one char at a time up to '\n', which is dropped; a bare '\n' gives "" and null comes
     * only at end of stream with nothing read, so null ends the callers' loops.
     */
    public static String readLine(Reader reader) throws IOException {
        // 读取一行，最多1000个字符
        StringBuilder readLine = new StringBuilder();
        int readChar;
        char c;
        while (true) {
            readChar = reader.read();
            if (readChar == -1) {
                if (readLine.length() <= 0) {
                    return null;
                }
                break;
            }
            c = (char) readChar;
            if (c == '\n') {
                break;
            }
            readLine.append(c);
            // Stops at 1000 chars without consuming the rest, so the next call returns the
            // remainder of that line as if it were a new line.
            if (readLine.length() >= 1000) {
                BackupLog.error("BackupUtil", "line too long, cannot read!");
                break;
            }
        }
        return readLine.toString();
    }

    /**
     * store the Context of this application
     *
     * @param context context of application
     */
    public static void setContext(Context context) {
        NetworkUtils.context = context;
    }

    public static void copyArray(Object src, int srcPos, Object dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    public static void setLastSsid(String ssid) {
        lastSsid = ssid;
    }

    public static String getLastSsid() {
        return lastSsid;
    }

    /**
     * Callers passing null must have called setContext first, since the fallback is the stored
     * Context.
     */
    public static boolean isWifiConnected(Context context) {
        Context applicationContext;
        if (context == null) {
            applicationContext = getContext();
        } else {
            applicationContext = context;
        }
        ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // Only the active network counts: if mobile data is active while Wi-Fi is also up,
            // this returns false.
            if (ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else {
                BackupLog.info("BackupUtil", "Wifi has no network");
            }
        }
        return false;
    }

    public static void setLastBssid(String bssid) {
        lastBssid = bssid;
    }

    public static String getLastBssid() {
        return lastBssid;
    }

    /**
     * Returns true only if the current BSSID and SSID both equal the values stored by the previous
     * call; the first call, with nothing stored, returns false.
     */
    public static boolean isConnectedToLastWifi(Context context) {
        // 先获取到WifiManage对象
        WifiManager wifimg = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Snapshot the stored values before the setters below overwrite them; without this the
        // comparison would be against the current network and always succeed.
        String lastSsid = getLastSsid();
        String lastBssid = getLastBssid();
        if (wifimg != null) {
            WifiInfo wifiInfo = wifimg.getConnectionInfo();
            if (wifiInfo == null) {
                return false;
            }
            // 保存Wifi名称，先进行判断，防止出现空指针异常
            setLastBssid(wifiInfo.getBSSID());
            setLastSsid(wifiInfo.getSSID());
            if (wifiInfo.getBSSID() != null && wifiInfo.getSSID() != null
                    && wifiInfo.getBSSID().equals(lastBssid)
                    && wifiInfo.getSSID().equals(lastSsid)) {
                BackupLog.debug("BackupUtil", "Connect Lastest Wifi.");
                return true;
            }
        }
        return false;
    }

    public static boolean isValidIp(String ip) {
        if (ip == null || ip.length() < 7 || ip.length() > 15 || "".equals(ip)) {
            return false;
        }
        Matcher matcher = ipPattern.matcher(ip);
        // find() accepts a valid address anywhere inside the string, unlike isValidMac, which uses
        // matches().
        return matcher.find();
    }

    /**
     * 读取/proc/net/arp中的IP与MAC对应关系
     *
     * @return ipMacs map contains ip-mac
     */
    public static Map<String, String> getIpMacPairs() {
        BackupLog.debug("BackupUtil", "enter getIpMacPairs");
        Map<String, String> ipMacs = new HashMap<>();
        BufferedReader br = null;
        try {
            InputStreamReader rd = new InputStreamReader(new FileInputStream("/proc/net/arp"), "UTF-8");
            br = new BufferedReader(rd);
            // 读取IP Mac信息的前一行，因为前一行描述
            readLine(br);
            String strLine;
            while ((strLine = readLine(br)) != null) {
                // 过滤此种格式的Mac:00:00:00:00:00:00
                if (strLine.contains("00:00:00:00:00:00")) {
                    continue;
                }
                // 过滤掉描述类
                if (strLine.contains("IP")) {
                    continue;
                }
                // 分割IP, HW type, Flags, HW address, Mask, Device,6个字段
                String[] splitted = strLine.split("\\s+");
                if (splitted.length < 4) {
                    // A short line ends parsing entirely; pairs already collected are still
                    // returned.
                    break;
                }
                // 在此获取IP字段和HW Address字段的内容
                String ip = splitted[0];
                String mac = splitted[3];
                if (isValidIp(ip) && isValidMac(mac)) {
                    // If an IP appears twice, the later line wins.
                    ipMacs.put(ip, mac);
                } else {
                    BackupLog.warn("BackupUtil", "read arp not match pattern");
                }
            }
        } catch (FileNotFoundException e) {
            BackupLog.error("BackupUtil", "FileNotFoundException:" + e.getLocalizedMessage());
        } catch (IOException e) {
            BackupLog.error("BackupUtil", "IOException:" + e.getLocalizedMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    BackupLog.error("BackupUtil", "getIpMacFromFile read ARP-close ioexception:" +
                        e.getLocalizedMessage());
                }
            }
        }
        // On a read error this returns whatever was collected before it, possibly an empty map,
        // never null.
        return ipMacs;
    }

    public static boolean isValidMac(String mac) {
        if (mac == null) {
            return false;
        }
        Matcher matcher = macPattern.matcher(mac);
        return matcher.matches();
    }

    /**
     * 从/proc/net/arp中查找该IP对应的MAC地址
     *
     * @param ip 获取的IP地址
     * @return currentIP_mac macAddress
     */
    public static String getMacByIp(String ip) {
        if (ip == null) {
            BackupLog.error("BackupUtil", "enter getIpMacFromFile: ip is null");
            return null;
        }
        BackupLog.debug("BackupUtil", "enter getIpMacFromFile");
        BufferedReader br = null;
        String ip_mac = null;
        try {
            InputStreamReader rd = new InputStreamReader(new FileInputStream("/proc/net/arp"), "UTF-8");
            br = new BufferedReader(rd);
            // 读取IP Mac地址的前一行，因为为一段描述字符串
            readLine(br);
            String strLine;
            while ((strLine = readLine(br)) != null) {
                // 使该IP等于mac中IP
                String match = strLine.substring(0, strLine.indexOf(" "));
                if (!match.equals(ip)) {
                    continue;
                }
                // 进行匹配MAC地址，如果为MAC地址，则进行读取
                Matcher matcher = macPattern.matcher(strLine);
                // 过滤此种格式的Mac:00:00:00:00:00:00
                if (matcher.find()) {
                    ip_mac = matcher.group(1);
                    // An all-zero entry is skipped and the search continues, so a later line for
                    // the same IP can still supply a MAC.
                    if (ip_mac.equals("00:00:00:00:00:00")) {
                        ip_mac = null;
                        continue;
                    }
                    // Locale.US keeps the upper-casing independent of the device locale, e.g.
                    // "aa:bb:cc:dd:ee:ff" becomes "AA:BB:CC:DD:EE:FF".
                    ip_mac = ip_mac.toUpperCase(Locale.US);
                    BackupLog.verbose("BackupUtil", "ip_mac = " + ip + " ," + ip_mac);
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            BackupLog.error("BackupUtil", "FileNotFoundException:" + e.getLocalizedMessage());
            return null;
        } catch (IOException e) {
            BackupLog.error("BackupUtil", "IOException:" + e.getLocalizedMessage());
            return null;
        } finally {
            if (br != null) {
                try {
                    // 关闭文件
                    br.close();
                } catch (IOException e) {
                    BackupLog.error("BackupUtil", "getIpMacFromFile read ARP-close ioexception:" +
                        e.getLocalizedMessage());
                }
            }
        }
        // Null when no line for the IP has a nonzero MAC.
        return ip_mac;
    }

    /**
     * Tries port 445 first and falls back to port 139 only on -2 (refused, timed out or another IO
     * failure); -1 (unreachable or other error) gives false without trying 139.
     */
    public static boolean isSmbAvailable(String ip) {
        int connectResult = testConnect(ip, 445);
        if (connectResult == -2) {
            connectResult = testConnect(ip, 139);
            if (connectResult == 0) {
                return true;
            }
            return false;
        }
        if (connectResult == -1) {
            return false;
        }
        return connectResult == 0;
    }

    /**
     * Removes colons and keeps the second half: "AA:BB:CC:DD:EE:FF" gives "AABBCCDDEEFF", length
     * 12, substring(6) is "DDEEFF"; an odd length gives the longer half, and null becomes "null",
     * yielding "ll".
     */
    public static String getMacSecondHalf(String currentIp_mac) {
        // 剪切MAC字符串的后半段
        String replace = String.valueOf(currentIp_mac).replace(":", "");
        return replace.substring(replace.length() / 2);
    }

    /**
     * Test the network connection whether r not
     *
     * @param targetIP   target ip address
     * @param targetPort port number
     * @return result 0:SUCCESS; -1:FAIL or EHOSTUNREACH (host is unreachable); -2:other IO failure
     */
    public static int testConnect(String targetIP, int targetPort) {
        // Stays -1 when the host name cannot be resolved, since UnknownHostException is caught
        // before the general IOException.
        int result = -1;
        Socket ts = null;
        try {
            ts = new Socket();
            // Times out after 1000 ms; a timeout arrives as an IOException and maps to -2.
            ts.connect(new InetSocketAddress(targetIP, targetPort), 1000);
            result = 0;
            BackupLog.verbose("BackupUtil", "testConnect ip :" + targetIP + "port :" + targetPort + " success");
        } catch (UnknownHostException e) {
            BackupLog.error("BackupUtil", "testConnect-connect-UnknownHostException:");
        } catch (IOException e) {
            BackupLog.verbose("BackupUtil", "testConnect-connect-IOException:" + e.getLocalizedMessage());
            // Only a message naming EHOSTUNREACH counts as unreachable (-1); other IO failures
            // such as a refused connection give -2, which lets isSmbAvailable try its second port.
            if (e.toString() == null || e.toString().contains("EHOSTUNREACH")) {
                result = -1;
            } else {
                result = -2;
            }
        } catch (Exception e) {
            BackupLog.error("BackupUtil", "testConnect-connect-Exception:" + e.getLocalizedMessage());
            // Non-IO failures, such as an out-of-range port rejected by InetSocketAddress, are
            // reported as -1.
            result = -1;
        } finally {
            if (ts != null) {
                try {
                    ts.close();
                } catch (IOException e) {
                    BackupLog.error("BackupUtil", "testConnect-connect-close ioexception:" +
                        e.getLocalizedMessage());
                }
            }
        }
        return result;
    }
}
