/*
 * Decides whether the stored user credentials can be reused, and registers new ones when they are
 * missing or the SIM has changed. getSdkKey reads row id 1 of user_credentials and compares its
 * imsi with the device's. When the row is absent or stale, it hands off to getCommonData.
 * getCommonData inserts a row when the device reports an MSISDN, and otherwise starts a web-based
 * headers request through getExtraCredentials. hasValidCredentials is a separate check on
 * whichever row is stored first.
 */
package io.npay.user_credentials;

import android.content.Context;
import android.database.Cursor;

import io.npay.custom_view.NPayCustomView;
import io.npay.db_conn.NPayQueryHandler;
import io.npay.resources.NPayConstants;
import io.npay.resources.NPayDeviceInfo;

public class NPayUserCredentials {
    private NPayQueryHandler qh;
    private Context context;
    private Context contextWebView;
    private Context contextQueryHandler;
    private NPayDeviceInfo dci;
    private NPayCustomView cv;
    private NPayProcessHandler processHandler;

    public NPayUserCredentials(Context current, Context queryHandler, Context targetWebView, NPayProcessHandler ph, NPayCustomView customView){
        this.context = current;
        this.contextQueryHandler = queryHandler;
        this.contextWebView = targetWebView;
        this.qh = new NPayQueryHandler(this.contextQueryHandler); // We create the QueryHandler related to this class
        this.dci = new NPayDeviceInfo(this.context);
        this.processHandler = ph;
        this.cv = customView;
    }

    /**
     * This constructor leaves contextWebView, processHandler and cv null, and getExtraCredentials
     * passes those fields on to NPayParseCredentialsJson.
     */
    public NPayUserCredentials(Context current, Context queryHandler){
        this.context = current;
        this.contextQueryHandler = queryHandler;
        this.qh = new NPayQueryHandler(this.contextQueryHandler); // We create the QueryHandler related to this class
        this.dci = new NPayDeviceInfo(this.context);
    }

    public boolean getSdkKey(){
        String sdk_key = this.dci.getSdkKey();
        String imsi = "";
        Cursor findCredencial = this.qh.select("SELECT sdk_key, imsi FROM user_credentials WHERE id = 1");
        // No row with id 1 means nothing was registered yet, so registration starts from device
        // data.
        if(findCredencial.getCount() <= 0){
            findCredencial.close();
            return this.getCommonData(sdk_key);
        }else{
            imsi = this.dci.getIMSI();
            if(findCredencial.getString(1).equals(imsi)){
                findCredencial.close();
                return true;
            }else{
                findCredencial.close();
                // The SIM differs from the stored one: the stored imsi is replaced and the cached
                // MSISDN emptied before registering again.
                this.qh.update("UPDATE user_credentials SET imsi = '" + imsi + "' WHERE id = 1");
                this.dci.setMsisdn("");
                return this.getCommonData(sdk_key);
            }
        }
    }

    /**
     * Returns true only when a row was inserted with registered = 0; false means no MSISDN was
     * known and a headers request was started instead.
     */
    public boolean getCommonData(String sdk_key){
        String imei, imsi, msisdn;
        imei = this.dci.getIMEI();
        imsi = this.dci.getIMSI();
        msisdn = this.dci.getMSISDN();
        if(msisdn.length() > 0){
            this.qh.insert("INSERT INTO user_credentials (sdk_key, imei, imsi, msisdn, registered) " +
                "VALUES('" + sdk_key + "', '" + imei + "','" + imsi + "','" + msisdn + "', 0)");
            return true;
        }else{
            this.getExtraCredentials(NPayConstants.HEADERS);
        }
        return false;
    }

    public void getExtraCredentials(int requestType){
        NPayParseCredentialsJson pcj = new NPayParseCredentialsJson(this.contextWebView, this.qh, this.processHandler, this.cv);
        pcj.setRequestJSon(requestType);
    }

    /**
     * The query has LIMIT 1, so the count is 0 or 1. Null columns count as empty, so a row with
     * id_user_npay "7", msisdn "" and a token still gives false.
     */
    public boolean hasValidCredentials(){
        Cursor getValidCredentials = this.qh.select("SELECT id_user_npay, msisdn, token_mobile FROM user_credentials LIMIT 1");
        if(getValidCredentials.getCount() == 1){
            String id_user = getValidCredentials.getString(0);
            String msisdn = getValidCredentials.getString(1);
            String token = getValidCredentials.getString(2);
            getValidCredentials.close();

            id_user = (id_user == null)? "" : id_user;
            msisdn = (msisdn == null)? "" : msisdn;
            token = (token == null)? "" : token;

            if (id_user.length() == 0 || msisdn.length() == 0 || token.length() == 0) {
                return false;
            } else {
                return true;
            }
        }else{
            getValidCredentials.close();
            return false;
        }
    }
}
