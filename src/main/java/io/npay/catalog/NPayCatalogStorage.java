/*
 * Keeps a local catalog of purchasable items in step with a remote billing service. requestCatalog
 * fetches the catalog over HTTP GET and writes each item through jsonToDB, which inserts or
 * updates it in catalog and catalog_translations; skus absent from the response are then marked
 * status 0. recoverPurchasedItems fetches restored transactions and writes them the same way,
 * flagged as purchased. The read methods build items from catalog rows plus their translation
 * rows. All SQL is assembled as strings, with escape applied to every text value.
 */
package io.npay.catalog;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import io.npay.custom_view.NPayCustomView;
import io.npay.custom_view.NPayDialogTexts;
import io.npay.db_conn.NPayQueryHandler;
import io.npay.network_resource.NPayHttpHelper;
import io.npay.network_resource.NPayNetworkHelper;
import io.npay.resources.NPayConstants;
import io.npay.resources.NPayDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NPayCatalogStorage implements OnCatalogReceivedListener {
	
	/**
	 * Runs every SQL string built in this class; each select returns a Cursor that the calling
	 * method closes.
	 */
	private NPayQueryHandler dbHandler;
	/**
	 * Used for the database handler, the connectivity check and the dialogs; the dialog branches
	 * cast it to Activity, so those paths need an Activity context.
	 */
	private Context context;
	
	
	public NPayCatalogStorage(Context context) {
		this.context = context;
		this.dbHandler = new NPayQueryHandler(context);
	}
	
	/*
	 * Escape single quotes for use inside SQL string literals
	 */
	private static String escape(String value) {
		// Doubling single quotes keeps a value inside its quoted literal, e.g. it's becomes it''s;
		// null is returned as null, which concatenation then writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/*
	 * Request catalog to NPay server
	 */
	public boolean requestCatalog(String sdk_key, String imsi, String country_code, String id_carrier) { 
		// The query string is built by plain concatenation: sdk_key is always sent, the other
		// three only when non-empty, e.g. key k, empty imsi and country mx give
		// sdk_key=k&country_code=mx. The three optional arguments must be non-null because
		// length() is called on them.
		String sdkparams = "sdk_key="+sdk_key;
		if(imsi.length() > 0) { sdkparams += "&imsi="+imsi; }
		if(country_code.length() > 0) { sdkparams += "&country_code="+country_code; }
		if(id_carrier.length() > 0) { sdkparams += "&id_carrier="+id_carrier; }
		
		String catalog = null;
		// The network helper reads its context from this static field, so it has to be set before
		// getConnectivityStatus is called.
		NPayNetworkHelper.c = context;
		
		// Is there Internet connection?
		if(NPayNetworkHelper.getConnectivityStatus() > NPayConstants.TYPE_NOT_CONNECTED) {
			try {
				catalog = NPayHttpHelper.executeHttpGet("https://api.billing-service.example/inapp/v1/catalog", sdkparams);
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any HTTP failure returns false and leaves the stored catalog untouched.
				return false;
			}
			
			if(catalog == null) { return false; }
		
			JSONObject jobject = new JSONObject();
			JSONObject meta = new JSONObject();
			JSONArray consumable = new JSONArray();
			JSONArray non_consumable = new JSONArray();
			
			try {
				jobject = new JSONObject(catalog);
				meta = jobject.getJSONObject("meta");
				String code = meta.getString("code");
				if(code.equals("200")) {
					List<String> active_sku = new ArrayList<String>();
					consumable = jobject.getJSONObject("data").getJSONArray("consumable");
					non_consumable = jobject.getJSONObject("data").getJSONArray("non_consumable");
					
					for(int index = 0; index < consumable.length(); index++) {
						// Consumables are stored with i_type 0 and non-consumables with i_type 1,
						// both with purchased 0, so a refresh resets the purchased flag of every
						// listed sku.
						jsonToDB(consumable.getJSONObject(index), 0, 0);
						// Each sku is wrapped in quotes here so that the list can be joined into
						// an SQL IN list below.
						active_sku.add("'"+escape(consumable.getJSONObject(index).getString("sku"))+"'");
					}
					
					for(int index = 0; index < non_consumable.length(); index++) {
						jsonToDB(non_consumable.getJSONObject(index), 1, 0);
						active_sku.add("'"+escape(non_consumable.getJSONObject(index).getString("sku"))+"'");
					}
					
					// List.toString gives ['A', 'B'], and swapping the brackets yields ('A', 'B');
					// skus missing from this response get status 0 and drop out of the status = 1
					// reads. With both arrays empty the list becomes ().
					final String update_inactive_skus = "UPDATE catalog SET status = 0 WHERE sku NOT IN "+
							active_sku.toString().replace("[", "(").replace("]", ")")+" ;";
					
					dbHandler.update(update_inactive_skus);
					
					return true;
				} else {
					// For a meta code other than 200 the alert is posted to the UI thread, because
					// this method runs off it when NPayCatalogTask calls it from doInBackground;
					// execution then falls through to return false.
					final NPayDialogTexts dialogTexts = new NPayDialogTexts();
					Activity activity = (Activity) context;					
					activity.runOnUiThread(new Runnable() {
					    @Override
					    public void run() {
					    	NPayCustomView dialogs = new NPayCustomView(context, null);	
					    	dialogs.alertDialogGeneric(NPayConstants.ACCEPTANCE_BUTTON, dialogTexts.getDialogText("msg_catalog_not_found"), dialogTexts.getDialogText("title_catalog_not_found"), dialogTexts.getDialogText("btn_accept"));
					    }
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		// Reached when offline or after a non-200 response; the stored catalog is left as it was.
		return false;
	}
	
	/*
	 * Recover purchased items 
	 */
	public boolean recoverPurchasedItems(String id_customer, String sdk_key, String imsi, String country_code, String id_carrier) {
		// The catalog is fetched first only when the catalog table has no rows; the result of that
		// fetch does not stop the restore request.
		boolean catalog_available = false;
		if(!isCatalogAvailable()) {
			if(!catalog_available) {
				catalog_available = requestCatalog(sdk_key, imsi, country_code, id_carrier);
			}
		}
		
		String purchased = null;
		// Built like requestCatalog's parameters, with id_customer added after sdk_key.
		String sdkparams = "sdk_key="+sdk_key+"&id_customer="+id_customer;
		if(imsi.length() > 0) { sdkparams += "&imsi="+imsi; }
		if(country_code.length() > 0) { sdkparams += "&country_code="+country_code; }
		if(id_carrier.length() > 0) { sdkparams += "&id_carrier="+id_carrier; }
		NPayNetworkHelper.c = context;
		if(NPayNetworkHelper.getConnectivityStatus() > NPayConstants.TYPE_NOT_CONNECTED) {			
			try {
				purchased = NPayHttpHelper.executeHttpGet("https://api.billing-service.example/inapp/v1/transaction/restore", sdkparams);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		// purchased stays null when there is no connection, so being offline also returns false.
		if(purchased == null) { return false; }
		
		try {
			JSONObject jobject = new JSONObject(purchased);
			JSONObject meta = jobject.getJSONObject("meta");
			String code = meta.getString("code");
			
			if(code.equals("200")) {
				// Here data is an array of items, while in the catalog response it is an object
				// holding two arrays.
				JSONArray transactions = jobject.getJSONArray("data");
				for(int i = 0; i < transactions.length(); i++) {
					// Restored items are written with i_type 1 and purchased 1; a sku already
					// stored also gets status 1 through the update path.
					jsonToDB(transactions.getJSONObject(i), 1, 1);
				}
				
				return true;
			} else {
				final NPayDialogTexts dialogTexts = new NPayDialogTexts();
				Activity activity = (Activity) context;					
				activity.runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
				    	NPayCustomView dialogs = new NPayCustomView(context, null);	
				    	dialogs.alertDialogGeneric(NPayConstants.ACCEPTANCE_BUTTON, dialogTexts.getDialogText("msg_purchases_not_found"), dialogTexts.getDialogText("title_purchases_not_found"), dialogTexts.getDialogText("btn_accept"));
				    }
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		return false;
	}
	
	/*
	 * Return whether a sku is marked as purchased
	 */
	public boolean getPurchasedStatus(String sku) {
		boolean answer = false;
		
		// Only a stored purchased value of exactly 1 counts as bought; a sku with no row gives
		// false.
		String select_purchased = "SELECT purchased FROM catalog WHERE sku = '"+escape(sku)+"' LIMIT 1;";
		Cursor purchased = dbHandler.select(select_purchased);
		if(purchased != null) {
			if(purchased.getCount() > 0) {
				int purchaseFlag = 0;					
				purchased.moveToFirst();
				purchaseFlag = purchased.getInt(0);
				answer = (purchaseFlag == 1)? true : false;
			}
		}
		
		purchased.close();
		
		return answer;
	}
	
	/*
	 * Update the value s purchased field
	 */
	public boolean updatePurchaseStatus(String sku) {
		boolean answer = false;
		// The result is read back from the table, so it is false when no row has this sku.
		String update_purchased = "UPDATE catalog SET purchased = 1 WHERE sku = '"+escape(sku)+"';";
		dbHandler.update(update_purchased);
		answer = getPurchasedStatus(sku);
		return answer;
	}
	
	/*
	 * Get an item according with the SKU
	 */
	public NPayCatalogItem getItemBySku(String sku) {
		// When no active row matches, this empty item is returned, so callers get a non-null item
		// with no fields set.
		NPayCatalogItem item = new NPayCatalogItem();
		
		// The column order must match the positions cursorToItem reads, from 0 for id_item to 10
		// for purchased.
		String select_sku = "SELECT id_item, sku, country_code, base_price, base_currency_code, id_carrier,"+
							"id_rate, amount,currency_code,i_type,purchased FROM catalog WHERE status = 1 AND sku = '"+escape(sku)+"'";
		
		select_sku += "LIMIT 1;";
		
		Cursor cursor_catalog = dbHandler.select(select_sku);
		if(cursor_catalog != null && cursor_catalog.getCount() > 0) {
			cursor_catalog.moveToFirst();
			
			item = cursorToItem(cursor_catalog);
			cursor_catalog.close();
			
			// Translations are matched by sku alone, so the rows for every language of this sku
			// are attached.
			List<NPayTranslation> translations = new ArrayList<NPayTranslation>();
			Cursor cursor_translations = dbHandler.select(
					"SELECT language_code, name, description FROM catalog_translations WHERE sku = '"+escape(sku)+"';");
			if(cursor_translations != null) {
				if(cursor_translations.getCount() > 0) {
					cursor_translations.moveToFirst();
					while(!cursor_translations.isAfterLast()) {
						translations.add(cursorToTranslation(cursor_translations));
						cursor_translations.moveToNext();
					}
				}
			}
			
			cursor_translations.close();
			
			item.setTranslations(translations);
		} else {
			cursor_catalog.close();
		}
		
		
		return item;
	}
	
	/*
	 * Method that return the catalog from DB
	 * Return active items, or only purchased non-consumable items
	 */
	public List<NPayCatalogItem> getItemsFromDB(boolean onlyPurchased) {
		List<NPayCatalogItem> catalog = new ArrayList<NPayCatalogItem>();
		
		String select = "SELECT id_item, sku, country_code, base_price, base_currency_code, id_carrier,"+
						"id_rate, amount,currency_code,i_type,purchased FROM catalog ";
		if(onlyPurchased) {
			// Purchased mode ignores status, so a bought non-consumable is still listed after the
			// catalog marks it inactive; the default mode returns all active items of both types.
			select += "WHERE purchased = 1 AND i_type = 1";
		} else {
			select += "WHERE status = 1";
		}
		
		Cursor cursor_catalog = dbHandler.select(select);
		if(cursor_catalog != null && cursor_catalog.getCount() > 0) {
			cursor_catalog.moveToFirst();
			while(!cursor_catalog.isAfterLast()) {
				NPayCatalogItem current_item = cursorToItem(cursor_catalog);
				
				// Each item costs one extra query to load its translations.
				Cursor cursor_translations = dbHandler.select("SELECT language_code, name, description FROM catalog_translations WHERE sku = '"+escape(current_item.getSku())+"';");
				List<NPayTranslation> translations = new ArrayList<NPayTranslation>();
				if(cursor_translations != null) {
					if(cursor_translations.getCount() > 0) {
						cursor_translations.moveToFirst();
						while(!cursor_translations.isAfterLast()) {
							translations.add(cursorToTranslation(cursor_translations));
							cursor_translations.moveToNext();
						}
					}
				}
				cursor_translations.close();
				current_item.setTranslations(translations);
				
				catalog.add(current_item);
				
				cursor_catalog.moveToNext();
			}
			cursor_catalog.close();
		} else {
			cursor_catalog.close();
		}
		
		return catalog;
	}
	
	/**
	 * Stores the new default country and carrier, then starts a fresh catalog load through
	 * NPayCatalog, with this object as the listener whose callback does nothing.
	 */
	public void updateDefaultCode(String countryCode, String id_carrier) {
		new NPayDeviceInfo(this.context).setDefaultCountryCode(countryCode);
		new NPayDeviceInfo(context).setDefaultCarrierCode(id_carrier);
		
		NPayCatalog c = new NPayCatalog(context, this);
		c.getCatalog();
	}
	
	/**
	 * Same as updateDefaultCode, but stores the defaults without reloading the catalog.
	 */
	public void updateDefaultCodes(String countryCode, String id_carrier) {
		new NPayDeviceInfo(this.context).setDefaultCountryCode(countryCode);
		new NPayDeviceInfo(context).setDefaultCarrierCode(id_carrier);
	}

	/*
	 * Method that verify whether is a catalog DB stored
	 */
	public boolean isCatalogAvailable() {
		// Any row counts, whatever its status, so a catalog whose items are all inactive still
		// reports as available.
		String available = "SELECT sku FROM catalog;";
		Cursor cursor = dbHandler.select(available);
		
		if(cursor.getCount() > 0) {
			return true;
		}
		
		cursor.close();
		return false;
	}
	
	/**
	 * Method that return a NPayCatalogItem from DB
	 */
	private NPayCatalogItem cursorToItem(Cursor cursor) {
		// Reads columns by position; the cursor must already be on a row of a SELECT listing the
		// eleven columns in the order used above.
		NPayCatalogItem item = new NPayCatalogItem();
		
		item.setId_item(cursor.getString(0));
		item.setSku(cursor.getString(1));
		item.setCountry_code(cursor.getString(2));
		item.setBase_price(cursor.getInt(3));
		item.setBase_currency_code(cursor.getString(4));
		item.setId_carrier(cursor.getString(5));
		item.setId_rate(cursor.getString(6));
		item.setAmount(cursor.getInt(7));
		item.setCurrency_code(cursor.getString(8));
		item.setI_type(cursor.getInt(9));
		item.setPurchased(cursor.getInt(10));
		
		return item;
	}
	
	/**
	 * Method that return a NPayTranslation from DB
	 */
	private NPayTranslation cursorToTranslation(Cursor cursor) {
		// Expects the columns language_code, name and description, in that order.
		return new NPayTranslation(cursor.getString(0), cursor.getString(1), cursor.getString(2));
	}
	
	/**
	 * Method that store a catalog in the DB Database
	 */
	private void jsonToDB(JSONObject item, int i_type, int purchased) {
		// Upserts one item by sku: a lookup chooses between UPDATE and INSERT, then each details
		// entry is upserted by sku plus language_code. A missing key throws JSONException, which
		// is logged here so the caller's loop goes on; rows already written before the throw stay.
		String sql = "";
		String current_sku = "";
		
		try {
			current_sku = item.getString("sku");
			String current_id_item = item.getString("id_item");
			JSONObject item_billing = item.getJSONObject("billing");
			JSONArray item_details = item.getJSONArray("details");
			
			Cursor available_sku = dbHandler.select("SELECT sku FROM catalog WHERE sku = '"+escape(current_sku)+"' LIMIT 1;");
			if(available_sku != null && available_sku.getCount() > 0) {
				available_sku.close();
				// Existing rows get status 1 again, which reactivates a sku that an earlier
				// refresh marked inactive.
				sql = "UPDATE catalog SET id_item = '"+escape(current_id_item)+"', " +
					  "country_code = '"+escape(item_billing.getString("country_code"))+"', " +
					  "base_price = "+item_billing.getInt("base_price")+", " +
					  "base_currency_code = '"+escape(item_billing.getString("base_currency_code"))+"', " +
					  "id_carrier = '"+escape(item_billing.getString("id_carrier"))+"', " +
					  "id_rate = '"+escape(item_billing.getString("id_rate"))+"', " +
					  "amount = '"+escape(item_billing.getString("amount"))+"', " +
					  "currency_code = '"+escape(item_billing.getString("currency_code"))+"', " +
					  "i_type = "+i_type+", " +
					  "purchased="+purchased+", " +
					  "status = 1 " +
					  "WHERE sku = '"+escape(current_sku)+"';";
				
				dbHandler.update(sql);
			} else {
				available_sku.close();
				// status is not in the column list, so a new row takes whatever default the table
				// defines for it.
				sql = "INSERT INTO catalog (id_item, sku, country_code, base_price, base_currency_code, id_carrier, id_rate, amount, currency_code, i_type, purchased) " +
					  "VALUES ('"+escape(current_id_item)+"', " +
					  "'"+escape(current_sku)+"', " +
					  "'"+escape(item_billing.getString("country_code"))+"', " +
					  ""+item_billing.getInt("base_price")+", " +
					  "'"+escape(item_billing.getString("base_currency_code"))+"', " +
					  "'"+escape(item_billing.getString("id_carrier"))+"', " +
					  "'"+escape(item_billing.getString("id_rate"))+"', " +
					  "'"+escape(item_billing.getString("amount"))+"', " +
					  "'"+escape(item_billing.getString("currency_code"))+"',"+i_type+","+purchased+");";
				
				dbHandler.insert(sql);
			}
			
			// Translations whose language is absent from details stay in place; only the listed
			// languages are updated or added.
			for(int index = 0; index < item_details.length(); index++) {
				JSONObject current_detail = item_details.getJSONObject(index);
				
				Cursor available_translation = dbHandler.select("SELECT sku FROM catalog_translations WHERE sku = '"+escape(current_sku)+"' " +
						"AND language_code = '"+escape(current_detail.getString("language_code"))+"' LIMIT 1;");
				if(available_translation != null && available_translation.getCount() > 0) {
					available_translation.close();						
					sql = "UPDATE catalog_translations SET name = '"+escape(current_detail.getString("name"))+"', " +
						  "description = '"+escape(current_detail.getString("description"))+"' " +
						  "WHERE sku = '"+escape(current_sku)+"' " +
						  "AND language_code = '"+escape(current_detail.getString("language_code"))+"';";
					dbHandler.update(sql);
				} else {
					available_translation.close();						
					sql = "INSERT INTO catalog_translations (sku, language_code, name, description) " +
						  "VALUES ('"+escape(current_sku)+"', " +
						  "'"+escape(current_detail.getString("language_code"))+"', " +
						  "'"+escape(current_detail.getString("name"))+"', " +
						  "'"+escape(current_detail.getString("description"))+"');";
					dbHandler.insert(sql);
				}
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty callback; it exists so updateDefaultCode can pass this object as the listener to
	 * NPayCatalog.
	 */
	@Override
	public void OnCatalogReceived(int responseType, List<NPayCatalogItem> result) {
		
	}
}
