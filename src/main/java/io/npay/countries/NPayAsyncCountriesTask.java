package io.npay.countries;

import android.os.AsyncTask;

import io.npay.network_resource.NPayHttpHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Internal use class.
 * An AsyncTask to make the request countries list and parse the response.
 */
public class NPayAsyncCountriesTask extends AsyncTask<String, String, String> {
	
	/** 
	 * <span class="en">The response code for the countries list request</span>
	 * <span class="es">el código de respuesta de la petición para la lista de paises</span>
	 */
	public int response_code;
	
	/** 
	 * <span class="en">The callback function, called when the request of countries list and parsing the response has finished</span>
	 * <span class="es">el listener, llamado cuando la petición de la lista de paises y 
	 	el análisis de la respuesta ha terminado.</span>
	 */
	private OnCountriesReceivedListener onCountriesReceivedListener;
	
	/** 
	 * The constructor.
	 * @param l
	 */
	public NPayAsyncCountriesTask(OnCountriesReceivedListener l){
		this.onCountriesReceivedListener = l;
	}
		
	/** 
	 * Request the countries list.
	 * @return HTTP response for countries list request
	 */
	@Override
	protected String doInBackground(String... parameter) {
		// Stays empty when the GET throws; onPostExecute turns an empty result into a null
		// callback.
		String response = "";			
		String url = parameter[0];
		// parameter[0] is the URL and every later element is a "key=value" string, so the list
		// holds length - 1 pairs.
		ArrayList<NameValuePair> posts = new ArrayList<NameValuePair>(parameter.length - 1);
		// The key=value pairs are parsed, but only parameter[1] is sent with the GET request
		for (int i = 1; i < parameter.length; i++) {
			// split drops trailing empty parts, so "sdk_key=" gives a single element and the value
			// defaults to "". "a=b=c" keeps only "b".
			String[] keyValue = parameter[i].split("=");
			String value;
			if (keyValue.length > 1) {
				value = keyValue[1];
			} else {
				value = "";
			}
			posts.add(new BasicNameValuePair(keyValue[0], value));
		}
		try {
			// With only a URL, parameter[1] throws inside this try, and the task returns the empty
			// response.
			response = NPayHttpHelper.executeHttpGet(url,parameter[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	 	
	/** 
	 * After executing the request of countries list, parse the response.
	 * @param result the HTTP response for countries list request
	 */
	@Override
	protected void onPostExecute(String result) {
		// An empty result (failed request) gives the listener null, which is distinct from an
		// empty list.
		if(result.equals("")){
			this.onCountriesReceivedListener.onCountriesDataReceive(null);
		} else {
		    try {
		    	JSONObject ob_response=new JSONObject(result);
		    	JSONObject meta = ob_response.getJSONObject("meta");
		    	// response_code is set only once the meta object parses. It stays 0 when the
		    	// result was empty.
		    	this.response_code = meta.getInt("code");
		    	ArrayList<NPayCountry> countries = new ArrayList<NPayCountry>();
		    	// Any code other than 200 delivers an empty list, not null.
		    	if(this.response_code == 200){ 
		    		JSONObject jsonData = ob_response.getJSONObject("data");
		    		JSONArray array = jsonData.getJSONArray("countries");
		    		for (int i = 0; i < array.length(); i++) {
		    			JSONObject country = array.getJSONObject(i);
		    			String countryName = country.getString("country_name");
		    			String countryCode = country.getString("vc_country_code");
		    			// getInt and getString throw on a missing or mistyped key. One bad country
		    			// or carrier drops the whole list.
		    			Integer minLength = country.getInt("i_min_length");
		    			Integer maxLength = country.getInt("i_max_length");
		    			Integer prefix = country.getInt("i_country_prefix");
		    	    	String msisdnRegex = country.getString("vc_msisdn_regex");
		    	    	ArrayList<NPayCarrier> carriersToSet = new ArrayList<NPayCarrier>(); 
		    	    	JSONArray carriers = country.getJSONArray("carriers");
		    	    	for(int j = 0; j < carriers.length(); j++){
		    	    		JSONObject carrier = carriers.getJSONObject(j);
		    	    		String carrierIdentifier = carrier.getString("vc_carrier_identifier");
		    	    		String carrierName = carrier.getString("vc_name");
		    	    		NPayCarrier carrierToSet = new NPayCarrier();
		    	    		carrierToSet.setIdentifier(carrierIdentifier);
		    	    		carrierToSet.setName(carrierName);
		    	    		carriersToSet.add(carrierToSet);
		    	    	}
		    	    	NPayCountry countryToSet = new NPayCountry();
		    	    	countryToSet.setCountryName(countryName);
		    	    	countryToSet.setCountryCode(countryCode);
		    	    	countryToSet.setPrefix(prefix);
		    	    	countryToSet.setMinLength(minLength);
		    	    	countryToSet.setMaxLength(maxLength);
		    	    	countryToSet.setMsisdnRegex(msisdnRegex);
		    	    	countryToSet.setCarriers(carriersToSet);
		    	    	countries.add(countryToSet);
		    		}
		    		this.onCountriesReceivedListener.onCountriesDataReceive(countries);
		    	} else
		    		this.onCountriesReceivedListener.onCountriesDataReceive(countries);
		    } catch (Exception e) {
		    	// A parse error is a failed request: the listener gets null.
		    	e.printStackTrace();
		    	this.onCountriesReceivedListener.onCountriesDataReceive(null);
		    }	
		}
	}
}
