/*
 * Static helpers that send a GET or a form-encoded POST and return the response body as text. Each
 * execute method takes a stream from the matching getInputStream method and reads it line by line,
 * appending the platform line separator after every line, so the result ends with a separator even
 * when the body did not. The stream methods log network errors and return null instead of
 * throwing. All four are synchronized on the class, so only one request at a time goes through
 * them.
 */
package io.npay.network_resource;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class NPayHttpHelper {

	public static synchronized String executeHttpGet(String url,
			String parameters) throws Exception {
		BufferedReader in = null;
		try {
			// Parameters are appended after "?" exactly as given, for example "a=1&b=2" gives
			// url?a=1&b=2, with no encoding added.
			String urlAndParameters = url + "?" + parameters;
			InputStream is = getInputStreamFromUrlGet(urlAndParameters);
			in = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			// Closed here on success; the finally block closes again on every path, and a second
			// close of a BufferedReader has no effect.
			in.close();
			String result = sb.toString();
			return result;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e("HTTP_CLIENT", "REQUEST ERROR: " + e.toString());
				}
			}
		}
	}

	public static synchronized String executeHttpPost(String URL,
			ArrayList<NameValuePair> nameValuePairs) throws Exception {
		BufferedReader in = null;
		try {
			InputStream is = getInputStreamFromUrlPost(URL, nameValuePairs);
			in = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			String result = sb.toString();
			return result;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e("HTTP_CLIENT", "ERROR: " + e.toString());
				}
			}
		}
	}

	public static synchronized InputStream getInputStreamFromUrlGet(String url) {
		InputStream content = null;
		// A new client per call; the entity's stream is returned unread, so the caller must read
		// and close it.
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpRequest = new HttpGet(url);
		try {
			HttpResponse response = httpclient.execute(httpRequest);
			content = response.getEntity().getContent();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.e("HTTP_CLIENT",
					"GET REQUEST | ClientProtocolException: " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("HTTP_CLIENT", "GET REQUEST | IOException: " + e.getMessage());
		}
		return content;
	}

	public static synchronized InputStream getInputStreamFromUrlPost(
			String url, ArrayList<NameValuePair> nameValuePairs) {
		InputStream content = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(url);
			// The pairs are sent as a UTF-8, application/x-www-form-urlencoded request body.
			httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			HttpResponse response = httpclient.execute(httpRequest);
			content = response.getEntity().getContent();
		} catch (Exception e) {
			Log.e("HTTP_CLIENT",
					"POST REQUEST | Network exception: " + e.getMessage());
		}
		return content;
	}

}
