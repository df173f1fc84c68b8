/*
 * Gathers device details as strings: Wi-Fi MAC address, manufacturer, model, screen size and
 * density, OS release and kernel version. Every method is static and reads from Build, from a
 * context's display metrics, from the network interfaces or from /proc/version. getMacAddress
 * chooses between the WifiManager path and the network-interface path according to the SDK level.
 */
package com.ha.wb.dialog;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfo {

	/**
	 * Walks every interface and returns the MAC of the one named wlan0 as upper-case hex pairs
	 * joined by colons. Returns null when no such interface has a hardware address. Other
	 * interfaces are only logged.
	 */
	public static String getMacFromNetwork() throws SocketException {
		String mac_s = null;
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		byte[] mac;
		NetworkInterface ne;
		while (interfaces.hasMoreElements()) {
			ne = interfaces.nextElement();
			mac = ne.getHardwareAddress();
			if (mac != null && mac.length != 0) {
				StringBuilder _sb = new StringBuilder();
				for (byte b : mac) {
					// Formatter treats a negative Byte as unsigned, so 0xAB prints as AB; the
					// bytes 00 1A AB become 00:1A:AB: after the loop.
					_sb.append(String.format("%02X:", b));
				}
				if (_sb.length() > 0) {
					// Drops the trailing colon left by the last byte, which turns 00:1A:AB: into
					// 00:1A:AB.
					_sb.deleteCharAt(_sb.length() - 1);
				}
				String tmp = _sb.toString();
				Log.d("mac", "interfaceName="+ne.getName()+", mac="+tmp);
				if (ne.getName().equals("wlan0")) {
					mac_s = tmp;
					Log.d("mac", " interfaceName ="+ne.getName()+", mac="+mac_s);
				}
			}
		}
		return mac_s;
	}

	/**
	 * Below API 23 the MAC comes from WifiManager; from 23 on it is read from the wlan0 interface.
	 * Any exception, including SocketException, yields null.
	 */
	public static String getMacAddress(Context context) {
		String result = null;
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				result = wifiManager != null ? wifiManager.getConnectionInfo().getMacAddress() : null;
			} else {
				result = getMacFromNetwork();
			}
		} catch (Exception e) {

		}
		return result;
	}
	
	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}
	
 
	
	public static String getScreenResolution(Context context) {
	    DisplayMetrics metric = new DisplayMetrics(); 
	    metric = context.getResources().getDisplayMetrics();  
	    int width = metric.widthPixels;  
	    int height = metric.heightPixels;  
	    // Height comes first: a display 1080 pixels wide and 1920 high gives 1920*1080.
	    return "" + height + "*" + width;
	 }
	
	public static String getOsVersion() {
		// No space is inserted, so release 9 gives Android9.
		return "Android" + Build.VERSION.RELEASE;
	}
	
	public static String getScreenDensity(Context context) {
	    DisplayMetrics metric = new DisplayMetrics();  
	    metric = context.getResources().getDisplayMetrics();  
	    int density = metric.densityDpi; 
		return "" + density;
	}
	
	/**
	 * Returns the word that follows the first "version " in /proc/version, for example 4.9.0 from
	 * "Linux version 4.9.0 (builder@host) ...". Returns an empty string when the file can't be
	 * opened.
	 */
	public static String getKernelVersion() {
		String version = "";
		FileInputStream info;
		try {
			info = new FileInputStream("/proc/version");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return version;
		}
		
		// Lines are joined with no separator, so the search below runs across the whole file as
		// one string.
		BufferedReader reader = new BufferedReader(new InputStreamReader(info), 8 * 1024);
		String content = "";
		String line = "";
		try {
			while ((line = reader.readLine()) != null) {
				content = content + line;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
				info.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			if (content != "") {
				String temp = "";
				temp = content.substring(content.indexOf("version ") + "version ".length());
				// If no space follows the version, indexOf returns -1 and substring throws; the
				// catch below then leaves version empty.
				version = temp.substring(0, temp.indexOf(" "));
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	public static String getSerialNumber(){
		String serial = null;
		
		return serial;
	}
	
	public static String getModel(){
		return Build.MODEL;
	}
}
