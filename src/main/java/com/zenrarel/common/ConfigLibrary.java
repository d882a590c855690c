/*
 * Fetches a config text over HTTP and keeps it in a static string, saving a private file copy as a
 * fallback. getConfigFile returns the held text unless that text is empty or a refresh is forced.
 * A non-empty download overwrites the file, while an empty one falls back to the last saved file.
 */
package com.zenrarel.common;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ConfigLibrary {
	private static String response="";
	private static String configFileURL;
	
	public static String getConfigFile(String configFileURL_,Context mContext_,Boolean force_)
	{
		configFileURL = configFileURL_;
		// Example: with text already held and force_ false, nothing is fetched. With force_ true
		// and a failed download, the file copy is returned, or an empty string if no file exists.
		if(response.equals("") || force_)
		{
			response = getConfigFileHttp();
			if(!response.equals(""))
			{
				writeToFile(response,mContext_);
				return response;
			}
			response = readFromFile(mContext_);
			return response;
		}
		return response;
	}
	private static String getConfigFileHttp()
	{
		String responseString = "";
		try 
		{
			// Any exception from the request is swallowed, so a failure and an empty body both
			// come back as the empty string.
			responseString = HttpRequest.makeHttpRequest(configFileURL);
		} catch (Exception e) {
		}
		return responseString;
	}
	private static String readFromFile(Context mContext_)
	{
		String s = "";
		FileInputStream fIn = null;
		try {
			final int BUFFER_SIZE = 2000;
			char[] inputBuffer = new char[BUFFER_SIZE];
			fIn = mContext_.openFileInput("configfile.txt");
			InputStreamReader isr = new InputStreamReader(fIn);
			int charRead;
			// Reads in chunks of up to 2000 characters until read returns -1; any failure discards
			// the partial text and returns an empty string.
			while ((charRead = isr.read(inputBuffer)) > 0)
			{
				String readString = String.copyValueOf(inputBuffer, 0, charRead);
				s += readString;
				inputBuffer = new char[BUFFER_SIZE];
			}
			fIn.close();
		} catch (Exception e) {
			s="";
			try { if (fIn != null) fIn.close(); } catch (Exception e2) {}
		}
		return s;
	}
	private static void writeToFile(String response,Context mContext_)
	{
		try 
		{
			FileOutputStream fOut = mContext_.openFileOutput("configfile.txt", Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut); 
			osw.write(response);
			osw.flush();
			osw.close();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
