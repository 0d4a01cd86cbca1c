/*
 * Sends a long URL to a URL-shortening web endpoint in one blocking POST and returns the "id"
 * field of the JSON reply as the short URL. Any network, HTTP or JSON failure is printed and
 * yields an empty string, so callers must treat "" as no result.
 */
package com.SyleNex.referral.refer;

import android.os.Build;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Shortener {

	public static String getShortenURL(String longurl) {
		String shortUrl = "";
		// Relaxes the calling thread's StrictMode policy so the synchronous network call below is
		// not flagged when run on the main thread.
		if (Build.VERSION.SDK_INT >= 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		try {
			URL url = new URL(
					"https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {

				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json");
				String input = "{ \"longUrl\":" + JSONObject.quote(longurl) + "}";
				OutputStream os = conn.getOutputStream();
				os.write(input.getBytes());
				os.flush();
				os.close();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						(conn.getInputStream())));

				String output = "";

				String line;
				while ((line = br.readLine()) != null) {
					output = output + line;
				}
				br.close();

				try {
					JSONObject jsonObj = new JSONObject(output);
					shortUrl = jsonObj.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} finally {
				conn.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return shortUrl;
	}
}
