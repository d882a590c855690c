/*
 * Talks to the score server with plain HTTP GET requests whose query strings are built by hand:
 * fetching a country code, loading leaderboards, checking a username and submitting scores. Each
 * of the three request methods first fills the shared Global.cc through fetchCountryCode when it
 * is null or empty, so the code is fetched once and reused, and an empty answer is simply fetched
 * again on the next call. Submissions carry an MD5 check value over the four scores plus a salt
 * derived from a key. Every request swallows exceptions and returns its default: an empty string,
 * or "N" for the username check.
 */
package com.zenrarel.untangle;

import com.zenrarel.common.HttpRequest;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ScoreUploader {
	
	/*************************** GET INFO ***********************************/

	// Maps a nibble value to its lowercase hex character
	public static char getChar(int i) {
        // Values 0 to 9 map to '0' to '9' (48 is '0') and 10 to 15 map to 'a' to 'f'; e.g. 11
        // gives 11-10+97 = 98, which is 'b'.
        return (char)(i < 10 ? i+48 : i-10+97);
    }
	
	/**
	 * Returns the MD5 digest of input as 32 lowercase hex characters, or an empty string if no MD5
	 * implementation is available; getBytes uses the platform default charset.
	 */
	public static String md5(String input) {

	   String s = "";
	   
		try {
			   MessageDigest md = MessageDigest.getInstance("MD5");
			   md.update(input.getBytes());
			   byte[] array = md.digest();
			   
			   StringBuffer tempBuf = new StringBuffer();
			   for (int i = 0; i < array.length; ++i) 
			   {
			        // Masking with 0xF0 before the shift drops the sign bits Java gives negative
			        // bytes, so each nibble lands in 0..15; e.g. byte 0xAB is written as 'a' then
			        // 'b'.
			        tempBuf.append(getChar((array[i] & 0xF0) >> 4));
			        tempBuf.append(getChar(array[i] & 0x0F));
			   }
			   
			   s = tempBuf.toString();
			   
		}  catch (NoSuchAlgorithmException e) {

				e.printStackTrace();
				
		}
		
		return s;
	}
	
	/// Fetches the COUNTRY CODE from the server
	public static String fetchCountryCode() { 
		
		String cc = "";
		
		
		try {
			
			// Prepare querystring
			StringBuffer bufUrlString = new StringBuffer(); 
			
			bufUrlString
			.append("http://scores.game-studio.example/scores?")	// first append url
			.append("version=")	.append(Global.version)		// 2nd append version
			.append("&")		.append("uuid=")
			.append(Global.uuid).append("&")				// 3rd append uuid
			.append("appid=")	.append(Global.APPID)		// 4th append appid
			.append("&").append("type=").append("cc");
		
			
			String urlStringUpload = bufUrlString.toString();
			

			// Any failure leaves cc empty, so the next request method tries the fetch again.
			cc = HttpRequest.makeHttpRequest(urlStringUpload);
			
		
		} catch( Exception e ) {
		
		}
	
		
		return cc;
		
		
	}
	
	/*
	 * 
	 * Loads LeaderBoard Information from server!
	 * 
	 */
	
	public static String LoadLeaderBoard(String mode, String username_,
			long sc_daily, long sc_weekly, long sc_monthly, long sc_alltime, 
			String date, String rt, Boolean is_regional) { 
	
		String lb = "";
		
		try {
			
			if(Global.cc == null || Global.cc.equals(""))
				Global.cc = fetchCountryCode();

			StringBuffer bufUrlString = new StringBuffer();
	   
			// Only the username is URL-encoded; mode, date and rt are appended as given, so an &
			// or space in them would change the query, and a null is_regional is written as the
			// text null.
			bufUrlString
			.append("http://scores.game-studio.example/scores?")
			.append("sc_daily=").append(sc_daily)			// Daily Scores
			.append("&").append("sc_weekly=").append(sc_weekly)// Weekly Scores
			.append("&").append("sc_monthly=").append(sc_monthly)// Monthly Scores
			.append("&").append("sc_alltime=").append(sc_alltime)// Alltime Scores
			.append("&").append("mode=").append(mode)
			.append("&").append("last_played_date=").append(date)
			.append("&").append("rt=").append(rt)
			.append("&").append("is_regional=").append(is_regional)
			.append("&").append("cc=").append(Global.cc)
			.append("&").append("version=").append(Global.version)
			.append("&").append("uuid=").append(Global.uuid)
			.append("&").append("username=").append(URLEncoder.encode(username_, "UTF-8"))
			.append("&").append("appid=").append(Global.APPID)
			.append("&").append("type=").append("load");
			
			String urlStringUpload = bufUrlString.toString();

			lb = HttpRequest.makeHttpRequest(urlStringUpload);
			

		} catch( Exception e ) {
		
		}
		
		return lb;
		
	}
	

	/*
	 * 
	 * Check UserName Uniqueness Online!
	 * 
	 */
	
	public static String checkUserNameUniqueness(String username_, String uuid_) { 
	
		// Stays "N" if building or sending the request throws; otherwise the server's reply is
		// returned unchanged.
		String response = "N";
		
		try {
			
			if(Global.cc == null || Global.cc.equals(""))
				Global.cc = fetchCountryCode();

			StringBuffer bufUrlString = new StringBuffer();
	   
			bufUrlString
			.append("http://scores.game-studio.example/scores?")
			.append("unique=").append(URLEncoder.encode(username_, "UTF-8"))
			.append("&").append("type=").append("unique")
			.append("&").append("cc=").append(Global.cc)
			.append("&").append("version=").append(Global.version)
			.append("&").append("uuid=").append(Global.uuid)
			.append("&").append("username=").append(URLEncoder.encode(username_, "UTF-8"))
			.append("&").append("appid=").append(Global.APPID);
			
			String urlStringUpload = bufUrlString.toString();

			response = HttpRequest.makeHttpRequest(urlStringUpload);
			

		} catch( Exception e ) {
		
		}
		
		return response;
		
	}
	/********************************************************************/
	
	/*************************** UPLOAD SCORES **************************/
	public static String uploadScores(String username_, 
			long sc_daily, long sc_weekly, long sc_monthly, long sc_alltime, int mode, String last_played_date) { 

		String response = "";
		
		
		try {
		
			String RANDOM_KEY = "REPLACE_WITH_SCORE_KEY";
			
			int i = 0;
			String t_rk = "";
			
			// Derive a 16-character salt from the key
			while(i < 16) {
			
				// Picks the key character at index length mod (i+1), which is below i+1 and so
				// inside the key for all 16 steps only when the key has at least 16 characters; a
				// shorter key throws here and the catch returns an empty response. E.g. a
				// 20-character key at i = 2 picks index 20 % 3 = 2.
				int keyIndex = RANDOM_KEY.length() % (i + 1);
				t_rk += Character.toString(RANDOM_KEY.charAt(keyIndex));
				i++;
			}
			
			
			// Hashes the scores' decimal texts run together, then the salt; e.g. scores 5, 10, 20
			// and 30 give "5102030" followed by the salt.
			String cr = md5(String.valueOf(sc_daily) + String.valueOf(sc_weekly) + String.valueOf(sc_monthly) + String.valueOf(sc_alltime) + t_rk);
			
			
			if(Global.cc == null || Global.cc.equals(""))
				Global.cc = fetchCountryCode();

			StringBuffer bufUrlString = new StringBuffer();
	   
			bufUrlString
			.append("http://scores.game-studio.example/scores?")
			.append("cr=").append(cr) 
			.append("&").append("last_played_date=").append(last_played_date)
			.append("&").append("sc_daily=").append(sc_daily)			// Daily scores
			.append("&").append("sc_weekly=").append(sc_weekly)// Weekly Scores
			.append("&").append("sc_monthly=").append(sc_monthly)// Monthly Scores
			.append("&").append("sc_alltime=").append(sc_alltime)// Alltime Scores
			.append("&").append("mode=").append(mode)
			.append("&").append("cc=").append(Global.cc)
			.append("&").append("version=").append(Global.version)
			.append("&").append("uuid=").append(Global.uuid)
			.append("&").append("username=").append(URLEncoder.encode(username_, "UTF-8"))
			.append("&").append("appid=").append(Global.APPID)
			.append("&").append("type=").append("submit");
			
			String urlStringUpload = bufUrlString.toString();
			
			// The reply is returned raw; any exception above leaves it as the empty string.
			response = HttpRequest.makeHttpRequest(urlStringUpload);

		} catch( Exception e ) {
		
		}
		
		return response;
		
		
	}
	/********************************************************************/
}
