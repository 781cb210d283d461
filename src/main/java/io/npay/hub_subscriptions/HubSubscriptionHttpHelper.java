package io.npay.hub_subscriptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the subscription request as a form-encoded POST and returns the raw body.
 */
public class HubSubscriptionHttpHelper {
	/*
	 * public static String HttpPost(String urls,String client_secret, String id_service, String keyword,String media,String msisdn) 
	 * returns a JSON object in String 
	 * class called to add the information to the server when doing a post method to get the information
	 */
	public static String HttpPost(String urls,String client_secret, String id_service, String keyword,String media,String msisdn) {
		//Create our http client
		HttpClient httpClient = new DefaultHttpClient();
		//Pass the url to the internal variable to be used on the post function of out API
		HttpPost httpPost = new HttpPost(urls);
		// Stays empty on any failure, and callers treat an empty string as failure. The HTTP
		// status is not checked, so an error body is returned like any other.
		String responseServer="";
		try {
			// 5 is only the initial capacity, matching the five form fields.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					5);
			// Create the parameters to be sent to the server
			nameValuePairs.add(new BasicNameValuePair("client_secret", client_secret));
			nameValuePairs.add(new BasicNameValuePair("id_service", id_service));
			nameValuePairs.add(new BasicNameValuePair("keyword", keyword));
			nameValuePairs.add(new BasicNameValuePair("media", media));
			nameValuePairs.add(new BasicNameValuePair("msisdn", msisdn));


			// The pairs are sent as an application/x-www-form-urlencoded body, so the values are
			// encoded here rather than placed in the url.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpClient.execute(httpPost);
			InputStream inputStream = response.getEntity().getContent();
            
			responseServer = convertInputStreamToString(inputStream);
			

		} catch (Exception e) {
			e.printStackTrace();        
			
		}
		
		return responseServer;
	}
	/*
	 * private static String convertInputStreamToString(InputStream inputStream) throws IOException{
	 * return String
	 * param InputStream inputStream to be converted to string to be handled by our library
	 */

	private static String convertInputStreamToString(InputStream inputStream) throws IOException{  
		// The input stream is converted from our server to a string 
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));  
		// readLine strips line breaks, so a multi-line body is joined without newlines. Bytes are
		// decoded with the platform default charset.
		String line = "";  
		String result = "";  
		while((line = bufferedReader.readLine()) != null)  {
			result += line;
		}
		inputStream.close();  
		return result;  

	}  
}
