package com.obridex.library;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class AndroidUtils {

    /**
     * The device's IPv4 address on the local network, for the PC companion page. A private
     * (site-local) address on a Wi-Fi or Ethernet interface is preferred, then any private
     * address, then any other non-loopback IPv4 address. Returns "" when the device has none.
     */
    public static String getLocalIpAddress(Context context) throws SocketException {
        String siteLocalAddress = "";
        String otherAddress = "";
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                continue;
            }
            String name = networkInterface.getName();
            boolean isLan = name.startsWith("wlan") || name.startsWith("eth");
            for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                if (!(inetAddress instanceof Inet4Address) || inetAddress.isLoopbackAddress()) {
                    continue;
                }
                String address = inetAddress.getHostAddress();
                if (inetAddress.isSiteLocalAddress()) {
                    if (isLan) {
                        return address;
                    }
                    if (siteLocalAddress.isEmpty()) {
                        siteLocalAddress = address;
                    }
                } else if (otherAddress.isEmpty()) {
                    otherAddress = address;
                }
            }
        }
        return siteLocalAddress.isEmpty() ? otherAddress : siteLocalAddress;
    }

    /**
     * Sends the page loaded in the web view to the system print dialog as a job named jobName.
     */
    public static void onWebViewPrint(Context context, WebView webView, String jobName) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printDocumentAdapter = webView.createPrintDocumentAdapter(jobName);
        printManager.print(jobName, printDocumentAdapter, new PrintAttributes.Builder().build());
    }
}
