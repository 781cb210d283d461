package io.npay.subscriptions;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import io.npay.custom_view.NPayDialogTexts;
import io.npay.network_resource.NPayHttpHelper;
import io.npay.resources.NPayConstants;
import io.npay.resources.NPayInfoHelper;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * <p>AsyncTask para consultar el estado de suscripcion de un usuario</p>
 *
 * <p>Cuando termina el task envia la respuesta 'true' o 'false' a onSubscriptionStatusReceivedListener, que dependiendo de la respuesta tomara acciones sobre el usuario</p>
 */
public class NPayAsyncSubscriptionStatusTask extends AsyncTask<String, String, String>{
	//code to identify in responses
	public int response_code;
	public Context context;
	//custom progress dialog
	private ProgressDialog pd;
	//interface
	private OnSubscriptionStatusReceivedListener onSubscriptionStatusReceivedListener;


	public NPayAsyncSubscriptionStatusTask(OnSubscriptionStatusReceivedListener listener, Context c)	{
		onSubscriptionStatusReceivedListener = listener;
		context = c;
	}

	@Override
	protected String doInBackground(String... params) {
		String response = "";
		// Two params are needed. params[0] is read outside the try, while a missing params[1] is
		// caught and leaves the response empty.
		String url = params[0];

		try {
			response = NPayHttpHelper.executeHttpGet(url, params[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	protected void onPreExecute() {
		// custom texts
		NPayDialogTexts dialogText = new NPayDialogTexts();

		// custom progress dialog
		pd = new ProgressDialog(context, 0);
		pd.setMessage(dialogText.getDialogText("msg_checking_subscription"));
		pd.setCancelable(false);
		pd.show();
	}

	@Override
	protected void onPostExecute(String result) {
		pd.dismiss();

		// An empty result means the request failed or threw, so access is denied.
		if (result.equals("")){
			onSubscriptionStatusReceivedListener.onSubscriptionStatusReceive(false);
		}
		else{
			try {
				JSONObject ob_response = new JSONObject(result);
				JSONObject meta = ob_response.getJSONObject("meta");
				response_code = meta.getInt("code");
				if (response_code == 200) {
					JSONObject data = ob_response.getJSONObject("data");

					// flag para saber si es efectivo el acceso al recurso
					boolean access_allowed;

					// obtenemos el estado del la suscripción actual
					String status = data.getString("status");
					// org.json returns a JSON null as the text "null", so it takes the NULL_KEY
					// rule. A missing "status" key throws and denies access.
					if(status != null && !status.equals("null")) {
						if (status.equals("created")) {
							access_allowed = doActionRule(NPayConstants.CREATED_KEY);
						} else if (status.equals("pending")) {
							access_allowed = doActionRule(NPayConstants.PENDING_KEY);
						} else if (status.equals("active")) {
							access_allowed = doActionRule(NPayConstants.ACTIVE_KEY);
						} else if (status.equals("pending_renewal")) {
							access_allowed = doActionRule(NPayConstants.PENDING_RENEWAL_KEY);
						} else if (status.equals("successful_renewal")) {
							access_allowed = doActionRule(NPayConstants.SUCCESFUL_RENEWAL_KEY);
						} else if (status.equals("canceling")) {
							access_allowed = doActionRule(NPayConstants.CANCELING_KEY);
						} else if (status.equals("canceled")) {
							// This must run before doActionRule(CANCELED_KEY), because both its
							// zeroing of allowed_accesses and action 3 read the flag set here.
							// Other statuses never set it, so action 3 under them sees false
							// unless a canceled status set it earlier on this instance.
							int createdAt = data.getInt("created");
							// "updated" is optional; -1 tells setSubscriptionIsStillValid to fall
							// back to "created".
							int updatedAt = data.optInt("updated",-1);
							String interval = data.getJSONObject("service").getString("interval");
							int intervalCount = data.getJSONObject("service").getInt("interval_count");

							setSubscriptionIsStillValid(createdAt, updatedAt, interval, intervalCount);

							access_allowed = doActionRule(NPayConstants.CANCELED_KEY);
						} else {
							//in case the status does not match any of the expected statuses
							access_allowed = false;
						}
					}else{
						access_allowed = doActionRule(NPayConstants.NULL_KEY);
					}

					//return the actual authorization status
					onSubscriptionStatusReceivedListener.onSubscriptionStatusReceive(access_allowed);
				} else {
					onSubscriptionStatusReceivedListener.onSubscriptionStatusReceive(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				onSubscriptionStatusReceivedListener.onSubscriptionStatusReceive(false);
			}
		}
	}


	/**
	 * Function to take action on a user, is divided on actions sets by status: actives, inactives and passives
	 * Actives are the ones that set a new access every time are called
	 * Inactives are the onse that forbid the access
	 * Passives are the ones that can be either active or inactive
	 * @param status name of key to to interpret (active, pending_renewal....etc)
	 */
	public boolean doActionRule(String status) {
		//extract actual settings / rules  from the sus_data preferences
		SharedPreferences sus_data = context.getSharedPreferences("susc_preferences", android.content.Context.MODE_PRIVATE);

		// This shows toasts and may start an activity, so it runs on the main thread, as it does
		// from onPostExecute. The language is always en, es or pt, matching the stored message
		// suffixes.
		String language = NPayInfoHelper.getSystemLanguage();

		//ultima regla guardada para aplicar
		int action = sus_data.getInt("action_"+status, -10);

		//access granted default false
		boolean access_granted = false;

		SharedPreferences.Editor editor = sus_data.edit();
		//if action is already active we refill the acceses every time the doActionRule is called
		if (status.equals(NPayConstants.ACTIVE_KEY) || status.equals(NPayConstants.SUCCESFUL_RENEWAL_KEY) || status.equals(NPayConstants.CANCELING_KEY )){
			int actualAccess = sus_data.getInt("max_allowed_accesses", 0);
			editor.putInt("allowed_accesses", actualAccess);
			editor.commit();
		}

		// A null status empties the counter, so actions 4 and 5 both deny. Action 5 sees 0, not
		// its -100 sentinel, and does not reseed.
		if (status.equals(NPayConstants.NULL_KEY)){
			editor.putInt("allowed_accesses", 0);
			editor.commit();
		}

		if (status.equals(NPayConstants.CANCELED_KEY)){
			if(!getSubscriptionIsStillValid()) {
				editor.putInt("allowed_accesses", 0);
				editor.commit();
			}
		}

		// Actions 0 and 2 take the same path: deny access and show the stored message, if any.
		if(action == 0){
			//negar y utilizar mensajes de sistema
			access_granted = false;
			//mostrar mensaje si existe
			String msj = sus_data.getString(status+"_msj_"+language, null);
			if (msj!=null) {
				Toast.makeText(context, msj, Toast.LENGTH_LONG).show();
			}
			//retornamos con un false negado el acceso
			return access_granted;
		}
		else if(action == 1){
			//permitir uso de acuerdo a los datos en lista del endpoint
			access_granted = true;
			String msj = sus_data.getString(status+"_msj_"+language, null);
			//mostrar mensaje si existe
			if (msj!=null) {
				Toast.makeText(context, msj, Toast.LENGTH_LONG).show();
			}

			//retornamos el acceso
			return access_granted;
		}
		else if(action == 2){
			//negar y mostrar mensaje
			access_granted = false;
			//mostrar mensaje si existe
			String msj = sus_data.getString(status+"_msj_"+language, null);
			if (msj!=null) {
				Toast.makeText(context, msj, Toast.LENGTH_LONG).show();
			}
			return access_granted;
		}
		else if(action == 3){
			if(getSubscriptionIsStillValid()){
				// While the canceled period is still running, the decision and message come from
				// the canceled_allow rule instead.
				return doActionRule(NPayConstants.CANCELED_ALLOW_KEY);
			}else {
				//negar y redireccionar
				access_granted = false;
				String msj = sus_data.getString(status+"_msj_"+language, null);
				//mostrar mensaje si existe
				if (msj!=null) {
					Toast.makeText(context, msj, Toast.LENGTH_LONG).show();
				}

				// A status-specific url takes priority over the subscription_url saved by the
				// rules task.
				String url = sus_data.getString(status+"_url", null);
				if (url==null){
					url = sus_data.getString("subscription_url", "www");
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Needed because context may not be an Activity; starting an activity from a
				// non-Activity context without this flag throws.
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(browserIntent);

				return access_granted;
			}
		}
		else if (action == 4){
			//service wont stop until allowed_access count will reach zero
			String msj = sus_data.getString(status+"_msj_"+language, null);
			//mostrar mensaje si existe
			if (msj!=null) {
				Toast.makeText(context, msj, Toast.LENGTH_LONG).show();
			}

			int allowed_accesses = sus_data.getInt("allowed_accesses", 0);
			if (allowed_accesses > 0) {
				allowed_accesses = allowed_accesses - 1;
				editor.putInt("allowed_accesses", allowed_accesses);
				editor.commit();
				access_granted = true;
				return access_granted;
			}
			else {
				access_granted = false;
				return access_granted;
			}

		}
		else if (action == 5){

			//service wont stop until allowed_access count will reach zero
			String msj = sus_data.getString(status+"_msj_"+language, null);
			//mostrar mensaje si existe
			if (msj!=null) {
				Toast.makeText(context, msj, Toast.LENGTH_LONG).show();
			}

			// -100 means allowed_accesses was never written. Only then is it seeded from
			// max_allowed_accesses before one access is taken.
			int allowed_accesses = sus_data.getInt("allowed_accesses", -100);
			if (allowed_accesses == -100) {
				allowed_accesses = sus_data.getInt("max_allowed_accesses", 0);
				editor.putInt("allowed_accesses", allowed_accesses);
				editor.commit();
			}
			if (allowed_accesses > 0) {
				allowed_accesses = allowed_accesses - 1;
				editor.putInt("allowed_accesses", allowed_accesses);
				editor.commit();
				access_granted = true;
				return access_granted;
			}
			else {
				access_granted = false;
				return access_granted;
			}

		}
		else if (action == 6){
			//negar y redireccionar a otra url por parametros
			access_granted = false;
			String msj = sus_data.getString(status+"_msj_"+language, null);
			//mostrar mensaje si existe
			if (msj!=null) {
				Toast.makeText(context, msj, Toast.LENGTH_LONG).show();
			}

			String url = sus_data.getString(status+"_url", null);
			if (url==null){
				url = sus_data.getString("subscription_url", "www");
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(browserIntent);

			return access_granted;
		}
		else {
			access_granted = false;
			String msj = sus_data.getString(status+"_msj_"+language, null);
			//mostrar mensaje si existe
			if (msj!=null) {
				Toast.makeText(context, msj, Toast.LENGTH_LONG).show();
			}

			return access_granted;
		}
}

	/**
	 * Worked example: last renewal on day D, interval equal to _MONTH_INTERVAL and intervalCount 2
	 * give expiration D + 2 * _MONTH_DAYS days. An unrecognised interval leaves days at 0, so the
	 * subscription already counts as expired.
	 */
	private void setSubscriptionIsStillValid(int createdAt, int updatedAt, String interval, int intervalCount) {

		long lastRenovation;
		long expirationDate;
		int days = 0;

		// si nunca se ha renovado updatedAt sera "-1" por lo que la fecha de renovacion
		// la tomamos como la fecha de creacion (createdAt)
		if(updatedAt == -1){
			// Server times are in seconds. The 1000L keeps the multiply in long, since e.g.
			// 1,700,000,000 * 1000 overflows int.
			lastRenovation = createdAt*1000L;
		}else // last renovation date in milliseconds
			lastRenovation = updatedAt*1000L;

		// eliminando la parte de hora de la fecha (hora:minutos:segundos.milliseg)
		// del timestamp de renovacion de la suscripcion
		lastRenovation = stripDateInMillis(lastRenovation);

		// validando el tipo de intervalo de la suscripcion
		// y obteniendo los dias del intervalo
		if(interval.equals(NPayConstants._DAY_INTERVAL)){
			days = NPayConstants._DAY;
		}else if(interval.equals(NPayConstants._WEEK_INTERVAL)){
			days = NPayConstants._WEEK_DAYS;
		}else if(interval.equals(NPayConstants._MONTH_INTERVAL)){
			days = NPayConstants._MONTH_DAYS;
		}else if(interval.equals(NPayConstants._YEAR_INTERVAL)){
			days = NPayConstants._YEAR_DAYS;
		}

		// obteniendo los milisegundos de la fecha de expiracion
		// de la suscripcion de usuario
		expirationDate = lastRenovation + (days*intervalCount)*NPayConstants._DAY_MS;

		// milisegundos de actual timestamp (machine clock)
		long actualDate = stripDateInMillis(System.currentTimeMillis());

		// comprobando si la suscripcion esta vigente o no
		if(actualDate >= expirationDate){
			subscriptionIsStillValid = false;
		}
		else{
			subscriptionIsStillValid = true;
		}
	}

	// flag que indica si el periodo de suscripcion "solo para estados canceled"
	// no ha finalizado
	private boolean subscriptionIsStillValid;
	private boolean getSubscriptionIsStillValid() {
		return this.subscriptionIsStillValid;
	}

	private  long stripDateInMillis(long timestamp){
		Calendar cal = Calendar.getInstance();
		cal.setLenient(false);
		cal.setTimeInMillis(timestamp);

		// set to zero fields corresponding to hour minutes seconds and milliseconds
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTimeInMillis();
	}
}
