/*
 * Sends GET requests carrying a fixed set of identifying headers and returns the body as text.
 * setupHeaders stores the header values in static fields shared by every later request, so it must
 * run before makeHttpRequest for requests to carry them. makeHttpRequest delegates to
 * DownloadText, which opens the connection through OpenHttpConnection and reads the stream.
 * Failures end as null from OpenHttpConnection or as an empty string from DownloadText.
 */
package com.zenrarel.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpRequest {
	public static String appid = "";
	public static String version = "";
	public static String platform = "";
	public static String uuid = "";
	public static String deviceId = "";
	
	
	/**
	 * The four-argument form sends an empty device id header.
	 */
	public static void setupHeaders(String appid_, String version_, String platform_, String uuid_) {
		setupHeaders(appid_,version_,platform_,uuid_,"");
		
	}
	
	public static void setupHeaders(String appid_, String version_, String platform_, String uuid_, String deviceId_) {
		appid 		= appid_;
		version 	= version_;
		platform 	= platform_;
		uuid 		= uuid_;
		deviceId	= deviceId_;
	}
	public static String makeHttpRequest(String urlString) {
		return DownloadText(urlString);
	}
	
	
	// Returns null when the connection fails or the response is not HTTP 200
	public static InputStream OpenHttpConnection(String urlString) throws IOException {
		InputStream in = null;
		int response = -1;
		URL url = null;
		URLConnection conn = null;

		try {
			url = new URL(urlString);
		} catch (Exception e) {
			return null;
		}

		try {
			conn = url.openConnection();

			if ((conn instanceof HttpURLConnection) == false)
				throw new IOException("Not an HTTP connection");
		} catch (Exception ex) {
			return null;
		}

		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			// Only the connect phase is bounded, to 30 seconds.
			httpConn.setConnectTimeout(30000);
			// Set headers for ZenrarelSettings
		
			httpConn.setRequestProperty("ap-appid", appid);
			httpConn.setRequestProperty("ap-version", version);
			httpConn.setRequestProperty("ap-platform", platform);
			httpConn.setRequestProperty("ap-uuid", uuid);
			httpConn.setRequestProperty("ap-deviceid", deviceId);
			httpConn.connect();

			response = httpConn.getResponseCode();
			// Any status other than 200 leaves in as null.
			if (response == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			}
		} catch (Exception ex) {
			return null;
		}
		return in;
	}
	
	public static String DownloadText(String urlString) {
		int BUFFER_SIZE = 2000;
		InputStream in = null;
		try {
			in = OpenHttpConnection(urlString);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		InputStreamReader isr;
		try {
			// A null stream from OpenHttpConnection makes this constructor throw, which lands in
			// the generic catch and returns an empty string. A non-200 reply or a connection error
			// therefore looks the same as an empty body.
			isr = new InputStreamReader(in,"UTF-8");
			String s = "";
			char[] inputBuffer = new char[BUFFER_SIZE];
			int charRead;
			try {
				// The body is decoded as UTF-8 and appended in chunks of up to 2000 characters.
				while ((charRead = isr.read(inputBuffer)) > 0) {
					String readString = String.copyValueOf(inputBuffer, 0,
							charRead);
					s += readString;
					inputBuffer = new char[BUFFER_SIZE];
				}
				in.close();
				return s;
			} catch (Exception e) {
				e.printStackTrace();
				try { in.close(); } catch (IOException e3) {}
				return "";
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return "";	
		} catch (Exception e2) {
			return "";
		}
		
	}
}
