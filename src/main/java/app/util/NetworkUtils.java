/*
 * Static helpers for blocking HTTP GETs to paths resolved through UrlBuilder.backendUrl, for
 * finding a non-loopback local IP address, and for querying connectivity through
 * ConnectivityManager. The HTTP helpers catch every exception and return a fallback instead of
 * throwing: null content, or length 0. Callers must check for those values and must not treat them
 * as a real empty response. The connectivity checks need a Context to reach the system service.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

public class NetworkUtils {
	/**
	 * 获取网络内容
	 * @param path
	 * @return
	 */
	public static String fetchContent(String path) {
		// Stays null if the URL, the connection or the read fails.
		String content = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(UrlBuilder.backendUrl(path));
			conn = (HttpURLConnection)url.openConnection();
			// Only the read timeout is set, at 15 seconds; connecting uses the connection's
			// default timeout.
			conn.setReadTimeout(15*1000);
			content = readBody(conn.getInputStream());	
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(conn!=null)
				conn.disconnect();
		}
		return content;
	}

	/**
	 * Copies the stream in 4096-byte chunks until read returns -1 and decodes the bytes as UTF-8,
	 * whatever charset the response declares. The stream is closed in finally, even when a read
	 * throws.
	 */
	private static String readBody(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
	/**
	 * 获取网络内容长度
	 * @param path
	 * @return
	 */
	public static long fetchContentLength(String path) {
		long length = 0;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(UrlBuilder.backendUrl(path));
			conn = (HttpURLConnection)url.openConnection();
			conn.setReadTimeout(15*1000);
			// getContentLength is -1 when the server sends no length header, which differs from
			// the 0 returned on an exception.
			length = conn.getContentLength();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(conn!=null)
				conn.disconnect();
		}
		return length;
	}

	public static void testGeocodeRequest(String args[]) {
		String path = String
				.format("http://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&language=zh-CN&sensor=true",
						31.22, 121.48);
		// The full URL is still passed through fetchContent and so through UrlBuilder.backendUrl.
		// The response is discarded.
		NetworkUtils.fetchContent(path);
	}
	/**
	 * 获取当前IP地址（取最后一个非回环地址）
	 */
	public static String getLocalIpAddress() {
		// Every interface and address is scanned, and the last non-loopback one found wins; it may
		// be an IPv6 address. Loopback is returned if none is found or the lookup throws.
		String defaultString = "127.0.0.1";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en .hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
						enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						defaultString = inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return defaultString;
	}

	public static boolean isWifiOrMobileConnected(Context context) {
		boolean isDataConnected = false;
		boolean isWifiConnected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
		// Type names match case-insensitively, and only a connected WIFI or MOBILE entry sets a
		// flag.
		for (NetworkInfo networkInfo : allNetworkInfo) {
			if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")
					&& networkInfo.isConnected())
				isWifiConnected = true;
			if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")
					&& networkInfo.isConnected())
				isDataConnected = true;
		}
		if (isWifiConnected || isDataConnected)
			return true;
		else
			return false;
	}

	/**
	 * Returns false for a null context, no active network, an active network that is not connected
	 * or not available, or any exception.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if(context==null){
            return false;
        }
		try {
			ConnectivityManager manager = ( ConnectivityManager ) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if(networkInfo==null || !networkInfo.isConnected()){
                return false;
            }
			if(!networkInfo.isAvailable()){
                return false;
            }
			return true;
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Only the Wi-Fi network type is checked; mobile data returns false here.
	    NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if(networkInfo==null || !networkInfo.isConnected()){
            return false;
        }
		return true;
	}
}
