/*
 * Sends form-encoded POST requests to the PIN service, one to request a PIN and one to validate
 * it, and returns the response body as a string. Both calls return "" after any exception, and the
 * async tasks treat that as a failed request. The body is returned whatever the HTTP status, so
 * callers decide success from the JSON meta code.
 */
package io.npay.hub_pin;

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

public class HubPinHttpHelper 
{
	/**
	 * Make an post call to the service, passing some parameters
	 * 
	 * @param url
	 * @param client_secret
	 * @param id_service
	 * @param country
	 * @param carrier
	 * @param media
	 * @param keyword
	 * @param msisdn
	 * @return String Response with the information of the service
	 */
	public static String HttpPost(String url, String client_secret, String id_service, String country, String carrier, String media, String keyword, String msisdn) 
	{
		// Each call builds its own client.
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);	
		
		String response_server = "";
		
		try 
		{
			// The capacity is only a hint; the list grows to seven pairs.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			
			nameValuePairs.add(new BasicNameValuePair("client_secret", client_secret));
			nameValuePairs.add(new BasicNameValuePair("id_service", id_service));
			nameValuePairs.add(new BasicNameValuePair("country", country));
			nameValuePairs.add(new BasicNameValuePair("carrier", carrier));
			nameValuePairs.add(new BasicNameValuePair("media", media));
			nameValuePairs.add(new BasicNameValuePair("keyword", keyword));	
			nameValuePairs.add(new BasicNameValuePair("msisdn", msisdn));	
			
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			// Blocking network call, so it has to run off the main thread, as the async tasks do.
			HttpResponse response = client.execute(post);
			
			InputStream inputStream = response.getEntity().getContent();
			
			response_server = convertInputStreamToString(inputStream);
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return response_server;
	}
	
	/**
	 * Same flow as HttpPost, but it sends the pin instead of media and keyword.
	 */
	public static String ValidateHttpPost(String url, String client_secret, String id_service, String country, String carrier, String msisdn, String pin) 
	{
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);		
		
		String response_server = "";
		
		try 
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			
			nameValuePairs.add(new BasicNameValuePair("client_secret", client_secret));
			nameValuePairs.add(new BasicNameValuePair("id_service", id_service));
			nameValuePairs.add(new BasicNameValuePair("country", country));
			nameValuePairs.add(new BasicNameValuePair("carrier", carrier));
			nameValuePairs.add(new BasicNameValuePair("msisdn", msisdn));
			nameValuePairs.add(new BasicNameValuePair("pin", pin));	
						
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = client.execute(post);
			
			InputStream inputStream = response.getEntity().getContent();
			
			response_server = convertInputStreamToString(inputStream);
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return response_server;
	}
	
	/**
	 * Method that returns the String from an input stream
	 * 
	 * @param inputStream
	 * @return result String extracted from the input stream
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        // readLine strips line terminators, so the lines are joined with nothing between them: a
        // body of "{" and "}" on two lines becomes "{}", which JSON parsing still accepts.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        // Closes the stream; the reader around it is not closed separately.
        inputStream.close();
        return result;

    }
}
