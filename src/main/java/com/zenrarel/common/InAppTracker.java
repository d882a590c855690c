package com.zenrarel.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppTracker {
	private static final String TAG = "InAppTracker";
	private static File transactionFile;
	private static Context mContext;
	private static JSONObject transactionsJson;

	public static JSONObject sdCardRespObject = null;

	/**
	 * Method for uploading all In-App purchase transactions to the remote server.
	 * 
	 * @param context
	 * @param appName
	 * @param txUpdateUrl
	 */
	public static void uploadInAppTxns(Context context, String appName, String txUpdateUrl) {
		mContext = context;
		
		uploadTxnTask upload = new uploadTxnTask();
		upload.execute(txUpdateUrl, appName);
	}
	
	/**
	 * Deletes old transaction logs from the local file system
	 * 
	 * @param context
	 * @param appName
	 */
	private static void deleteLocalLogs(Context context, String appName) {
		File logFile = new File(context.getFilesDir() + "/transactions.json");
		boolean deleted = logFile.delete();
		Log.e(TAG, "deleting file...."+deleted);
	}

	/**
	 * This is called when new In App purchase comes and needs to be registered with the remote server
	 * @param context
	 * @param inAppTransaction
	 */
	public static void registerNewInAppTxn(Context context, InAppTransaction inAppTransaction) {
		if (inAppTransaction == null) {
			Log.e(TAG, "Transaction is null.");
			return;
		}
		mContext = context;

		registerTxnTask register = new registerTxnTask();
		register.execute(inAppTransaction);	
	}

	/**
	 * Extracts the String representation of a JSONObject
	 * and writes it to the local file on the device.
	 * 
	 * @param context
	 * @param appName
	 * @param fileStr
	 * @return boolean value for success or failure
	 */
	private static boolean writeJsonToFile(Context context, String appName, String fileStr) {
		boolean success = true;
		try {
			FileOutputStream fos = context.openFileOutput("transactions.json", Context.MODE_PRIVATE);

			fos.write(fileStr.getBytes());	// write the String back to the file
			fos.close();

			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Opens the transactions.json file and reads 
	 * the entire JSON response into a String.
	 * Method then creates a JSONObject out of this
	 * String if all the data was parsed successfully
	 * 
	 * @param context
	 * @param appName
	 * @return JSONObject or NULL
	 */
	public static JSONObject readFileFromSdCard(Context context, String appName) {

		try {
			FileInputStream fis = context.openFileInput("transactions.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] data = new byte[1024];
			int length;
			while ((length = fis.read(data)) != -1) {	// reading the whole file, chunk by chunk
				out.write(data, 0, length);
			}

			String fileStr = new String(out.toByteArray());	// converting the byte array to String data
			Log.e(TAG,"From file:"+fileStr);
			
			fis.close();

			return new JSONObject(fileStr); // convert the String to JSON
		} catch (IOException e) {
			Log.e(TAG,"IOException while opening the file");
			return null;
		} catch (JSONException e) {
			Log.e(TAG,"JSONException while opening the file");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds up a 'transaction' JSON object for storage and/or transmission
	 * @param inAppTransaction
	 * @return complete JSONObject to be consumed by remote server
	 */
	private static JSONObject buildJSON(InAppTransaction inAppTransaction) {
		JSONObject obj = null;
		
		try {
			obj = new JSONObject();
			
			obj.put("txId", inAppTransaction.getTxId());
			obj.put("userId", inAppTransaction.getUserId());
			obj.put("appVersion", inAppTransaction.getAppVersion());
			obj.put("packId", inAppTransaction.getPackId());
			obj.put("packPrice", inAppTransaction.getPackPrice());
			obj.put("partnerInfo", inAppTransaction.getPartnerInfo());
			obj.put("paymentMethod", inAppTransaction.getPaymentMethod());
			obj.put("platform", inAppTransaction.getPlatform());
			obj.put("region", inAppTransaction.getRegion());
			obj.put("source", inAppTransaction.getSource());
			obj.put("status", inAppTransaction.getStatus());
			obj.put("txDate", inAppTransaction.getTxDate().trim());
			obj.put("vcBalance", inAppTransaction.getVcBalance());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return obj;
	}

	/**
	 * Will place the given json string into a list of POST parameters
	 * under the name "data".
	 * 
	 * @param fileStr
	 * @return
	 */
	private static List<NameValuePair> buildHttpPostParams(String fileStr) {
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("data", fileStr.toString()));

		return postParameters;
	}

	/**
	 * Will build a HTTP POST that will upload transaction
	 * logs to the backend server.
	 * @param serverUrl
	 * @param fileStr
	 * @return TRUE if HTTP POST was successful and FALSE otherwise.
	 */
	private static boolean sendLogsToServer(String serverUrl, String fileStr) {

		boolean success = false;
		try {

			// Create a new HttpClient and Post Header
			HttpParams httpParams = new BasicHttpParams();
			int timeoutConnection = 0;
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			int timeoutSocket = 0;
			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(serverUrl);

			List<NameValuePair> postValues = buildHttpPostParams(fileStr);

			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(postValues);

			httppost.setEntity(ent);

			HttpResponse response = httpClient.execute(httppost);

			if (response.getStatusLine().getStatusCode() == 200) {
				success = true;
				Log.e(TAG , " Response = 200!");
			}else{
				Log.e(TAG , "(response.getStatusLine().getStatusCode()= " + response.getStatusLine().getStatusCode());
			}

		} catch (IOException e1) {

			Log.e(TAG , "IOException while trying to send HTTP POST request");
		}

		return success;
	}

	/**
	 * AsyncTask that is used to send logs to the server
	 * from the local storage location on the device.
	 * 
	 *
	 */
	static class uploadTxnTask extends AsyncTask<String, Void, Void> {
		protected Void doInBackground(String...params) {
			String txUpdateUrl = params[0];
			String appName = params[1];
			BufferedReader in = null;
			try {
				transactionsJson = readFileFromSdCard(mContext, appName);

				if (transactionsJson == null || transactionsJson.toString().equals("")) {	// means i coudnt read the JSON or something went wrong transactions.json wasnt there

					Log.e(TAG , "Nothing to upload!");

				} else {

					boolean success = sendLogsToServer(txUpdateUrl, transactionsJson.toString());

					if (success) {	// deleting the file if we sent it to server successfully

						deleteLocalLogs(mContext, appName);

					} else {

						Log.e(TAG , "Upload was not successful.");
					}
				}
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}

	/**
	 * AsyncTask that adds a new IN-APP purchase to the locally stored
	 * transactions and tries to send them to the server; they are kept
	 * in the local file if sending fails.
	 *
	 *
	 */
	static class registerTxnTask extends AsyncTask<InAppTransaction, Void, Void> {
		JSONArray transactions = new JSONArray();

		protected Void doInBackground(InAppTransaction...params) {

			InAppTransaction inAppTransaction = params[0];

			transactionsJson = readFileFromSdCard(mContext, inAppTransaction.getAppName());

			if (transactionsJson == null || transactionsJson.toString().equals("")) {

				Log.e(TAG , "No transactions found!!!!!");
				// something went wrong, transaction.json wasnt there
				// create the JSONObject here

				JSONObject transactionsJson = new JSONObject();
				StringBuilder plainHash = new StringBuilder();

				try {

					// including the device ID in the JSON
					transactionsJson.put("deviceId", inAppTransaction.getDeviceId());

					// including the App ID in the JSON
					transactionsJson.put("appId", inAppTransaction.getAppId());
					// including the App name in the JSON
					transactionsJson.put("appName", inAppTransaction.getAppName());

					// Building string for hash
					plainHash.append(inAppTransaction.getAppId()+":");
					plainHash.append(inAppTransaction.getDeviceId()+":");
					plainHash.append(inAppTransaction.getAppName()+":");
					plainHash.append(inAppTransaction.gettxKey());
					
					// creating MD5 checksum
					String checksum = SimpleCrypto.md5(plainHash.toString());

					Log.e(TAG , "checksum:"+checksum);
					// including the checksum in the JSON
					transactionsJson.put("hash", checksum);
					
					transactions = new JSONArray();
					transactions.put(buildJSON(inAppTransaction));
					
					transactionsJson.put("transactions", transactions);
					
					boolean success = sendLogsToServer(inAppTransaction.getUrl(), transactionsJson.toString());

					if (success) {
						
						deleteLocalLogs(mContext, inAppTransaction.getAppName());
						
					} else {

						writeJsonToFile(mContext, inAppTransaction.getAppName(), transactionsJson.toString());

					}

				} catch (JSONException e) {
					
					e.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {
				
				try {
					Log.e(TAG , "Transactions already found.....");
					// found transactions.json
					
					transactions = transactionsJson.getJSONArray("transactions"); // appending new data
					
					transactions.put(buildJSON(inAppTransaction));
					
					transactionsJson.put("transactions", transactions);
					
					boolean success = sendLogsToServer(inAppTransaction.getUrl(), transactionsJson.toString());

					if (success) {
						
						deleteLocalLogs(mContext, inAppTransaction.getAppName());
						
					} else {
						
						writeJsonToFile(mContext, inAppTransaction.getAppName(), transactionsJson.toString());
						Log.e(TAG , transactionsJson.toString(0));
					
					}
					
				} catch (JSONException e) {
					
					Log.e(TAG , "Can't parse JSON into an JSONArray!!!!!!!!!!!!!!!");
					e.printStackTrace();
					
				} catch (Exception ex) {
					
					Log.e(TAG , "Error during encryption and writing to file!!!!!!!!!!!!!!!");
					ex.printStackTrace();
					
				}
			}
			return null;
		}
	}
}
