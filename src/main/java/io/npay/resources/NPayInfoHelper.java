package io.npay.resources;

import java.util.Locale;

/**                                                                                                                                                                                                                                                                                                                                                                                                                                         
 * <p>Helper que contiene constantes que se usan en todo el SDK</p>
 */
public class NPayInfoHelper {
	
	//Hosts PRODUCCION (SSL)
		public static final String ENDPOINT_CATALOG = "https://api.paygate.example/inapp/v1/catalog"; 			//Catalogo
		public static final String ENDPOINT_PURCHASE_REQUEST = "https://api.paygate.example/inapp/v1/checkout"; //compra
		public static final String ENDPOINT_TRANSACTIONS = "https://api.paygate.example/inapp/v1/transaction/restore"; //Historial Compras
		public static final String ENDPOINT_HEADER_ENRICHMENT = "https://api.paygate.example/inapp/v1/customer/headers/"; //Header enrichment
		public static final String ENDPOINT_USER_IDENTIFICATION = "https://api.paygate.example/inapp/v1/customer/msisdn/"; //Identificacion de usuario
		public static final String ENDPOINT_LOGIN = "https://api.paygate.example/inapp/v1/customer/login/"; //Login de usuario
		public static final String ENDPOINT_COUNTRIES = "https://api.paygate.example/config/v1/countries/"; //Paises
		public static final String ENDPOINT_SEND_PIN = "https://api.paygate.example/inapp/v1/pin/send"; //envio de pin
		public static final String ENDPOINT_VALIDATE_PIN = "https://api.paygate.example/inapp/v1/pin/validate"; //validacion de pin
		public static final String ENDPOINT_PARENT_SUBSCRIPTION_STATUS = "https://api.paygate.example/subscriptions/v1/parent_subscription/status"; //STATUS SUSCRIPCIONES
		/**
		 * The rules task appends "?sdk_key=..." directly, so the query string follows this
		 * trailing slash.
		 */
		public static final String ENDPOINT_BUSSINES_RULES = "https://api.paygate.example/subscriptions/v1/business_model/"; //REGLAS DE NEGOCIO SUSCRIPCIONES
		public static final String ENDPOINT_APP_VALIDATION_INFO =  "https://api.paygate.example/inapp/v1/app/"; //info de la aplicacion
		public static final String ENDPOINT_TIGO_HEADER_ENRICHMENT =  "https://api.paygate.example/inapp/v1/customer/carrier_headers/"; //Header enrichment del operador
		public static final String ENDPOINT_NPAY_TIGO_LOG ="https://api.paygate.example/config/v1/carrier/log/";
		public static final String ENDPOINT_NPAY_TIGO_CUSTOMER = "https://api.paygate.example/config/v1/carrier/customer/";
		public static final String ENDPOINT_NPAY_TIGO_TOKEN = "https://api.paygate.example/config/v1/carrier/token/";
		/**
		 * Written without a scheme, unlike the endpoints above; this holds for this one and the
		 * next.
		 */
		public static final String ENDPOINT_NPAY_TIGO_CALLBACK = "appmarket.carrier.example/carrier/hen";
		public static final String ENDPOINT_NPAY_TIGO_NETCODE = "prod.api.carrier.example/v1/carrier/mobile/msisdnAuth/net_code";
		//Endpoints HUB
		public static final String ENDPOINT_HUB_SUBSCRIPTIONS_SERVICE = "https://api.paygate.example/subscriptions/v2/service/"; //servicios del hub
		public static final String ENDPOINT_HUB_SUBSCRIPTIONS_SUB = "https://api.paygate.example/subscriptions/v2/subscription/"; //suscripciones del hub
		public static final String ENDPOINT_HUB_SUBSCRIPTION_MSISDN = "https://api.paygate.example/subscriptions/v2/subscription/cb/msisdn/"; //suscripciones del hub existentes
		public static final String ENDPOINT_HUB_PIN = "https://api.paygate.example/subscriptions/v2/pin/"; //pin del hub

	/**
	 * <p>
	 * Idioma por defecto de la aplicación para los mensajes del SDK
	 * </p>
	 */
	public static final String DEFAULT_LANGUAGE = "en";

	/**
	 * <p>
	 * current system language if supported (en, es, pt), otherwise "en"
	 * </p>
	 */
	public static String getSystemLanguage(){
		// The locale is read on every call, so a change of device language applies on the next
		// lookup.
		String language = Locale.getDefault().getLanguage();
		// Only these three have stored message variants ("_msj_en/es/pt"). Any other language
		// falls back to DEFAULT_LANGUAGE.
		if(!(language.equals("en") || language.equals("es") ||language.equals("pt"))){
			language = DEFAULT_LANGUAGE;
		}
		// Always one of "en", "es" or "pt".
		return language;
	}

	/**
	 * <p>
	 * 404 "Not Found" response body
	 * </p>
	 */
	public static final String JSON_STATUS_404 = "{\"meta\":{\"code\":404,\"status\":\"Not Found\",\"description\":\"The resource you are trying to reach is unavailable or does not exist.\"},\"data\":{\"message\":\"\"}}";

}
