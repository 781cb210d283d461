package io.npay.countries;

import android.content.Context;

import io.npay.resources.NPayDeviceInfo;
import io.npay.user_credentials.NPayProcessHandler;

/**
 *
 * <span class="en">This class is responsible of requesting to the N-Pay Hub the list of countries.</span>
 * <span class="es">Esta clase es responsable de solicitar al Hub de N-Pay la lista de países disponibles</span>
 */
public class NPayCountriesList extends NPayProcessHandler {

    /**
     * <span class="en">The callback function, called when the request of countries list has finished</span>
     * <span class="es">el listener, llamado cuando la petición de la lista de países ha terminado.</span>
     */
    private OnCountriesReceivedListener onCountriesReceivedListener;

    /**
     * <span class="en">Device data container object</span>
     * <span class="es">Objeto contenedor de la información del dispositivo</span>
     */
    NPayDeviceInfo deviceInfo;

    /**
     * <span class="en">Caller application context</span>
     * <span class="es">Contexto de la aplicación llamador</span>
     */
    private Context context;

    /**
     * <span class="en">Class constructor.</span>
     * <span class="es">Constructor de la clase.</span>
     * @param c <span class="en">the activity context, either Activity or Application class</span>
     *          <span class="es">el contexto de la Actividad, scas sea un Application o una Activity</span>
     * @param l <span class="en">callback function to be called when the request finish</span>
     *          <span class="es">función callback que se llamará cuando la petición termine</span>
     */
    public NPayCountriesList(Context c, OnCountriesReceivedListener l){
        // The context is needed right away to build NPayDeviceInfo, which supplies the sdk key.
        this.context = c;
        deviceInfo=new NPayDeviceInfo(this.context);
        this.onCountriesReceivedListener = l;
    }

    /**
     * This and the other empty overrides are required by NPayProcessHandler and do nothing for the
     * countries request.
     */
    @Override
    public void paymentAction(boolean action) {
    }

    /**
     * <span class="en">Request the list of available countries to N-Pay Hub.</span>
     */
    public void getCountriesList(){
        String params="";
        try {
            String sdk_key = deviceInfo.getSdkKey();
            // Becomes the single "key=value" pair that NPayAsyncCountriesTask sends as
            // parameter[1]. An empty key gives "sdk_key=".
            params = "sdk_key="+sdk_key;
            String url = "https://api.payments.example/config/v1/countries/";
            // An AsyncTask can run only once, so each call builds a new task.
            NPayAsyncCountriesTask countriesTask=new NPayAsyncCountriesTask(this.onCountriesReceivedListener);
            // Returns at once; the listener is called later on the UI thread from onPostExecute.
            countriesTask.execute(url, params);
        } catch (Exception e) {
            // Failures here are only printed, and the listener is not called.
            e.printStackTrace();
        }
    }

    @Override
    public void getSubscriptionStatus() {
    }

    @Override
    public void getParameters() {
    }

}
