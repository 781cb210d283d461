/*
 * Background task whose work step builds a list of twelve form fields, each a fixed key with a
 * fixed literal value, and then finishes with the integer 0. Its progress hook and its
 * String-taking completion method both have empty bodies.
 */
package io.npay.purchase_payment;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class NPayRequestData extends AsyncTask<String, Integer, Integer> {

    @Override
    protected Integer doInBackground(String... urls) {

        // A capacity of 12 matches the twelve pairs added below, so the list does not need to
        // grow.
        ArrayList<NameValuePair> posts = new ArrayList<NameValuePair>(12);
        posts.add(new BasicNameValuePair("id_item", "1"));
        posts.add(new BasicNameValuePair("id_customer", "customer"));
        posts.add(new BasicNameValuePair("sdk_key", "esedeca"));
        posts.add(new BasicNameValuePair("description", "descripcion"));
        posts.add(new BasicNameValuePair("id_rate", "aidirrate"));
        posts.add(new BasicNameValuePair("item_type", "itemtaip"));
        posts.add(new BasicNameValuePair("language_code", "languashcoud"));
        posts.add(new BasicNameValuePair("sku", "esecau"));
        posts.add(new BasicNameValuePair("item_name", "itemnaim"));
        posts.add(new BasicNameValuePair("msisdn", "mesisden"));
        posts.add(new BasicNameValuePair("mobile_account_token", "mobailacaunttouquen"));
        posts.add(new BasicNameValuePair("uuid", "uuide"));


        return new Integer(0);

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    protected void onPostExecute(String result) {
    }

}
