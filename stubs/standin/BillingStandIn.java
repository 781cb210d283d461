/*
 * A plain stand-in for the SDK maker's billing servers, which can't be had here: one HTTPS server
 * on 127.0.0.1:443 that answers every path the SDK calls, for every host it names (the hosts file
 * and the certificate that the build makes point those names at this machine). It keeps its own
 * records: one app, its catalog, hub services, countries and business rules, and the customers,
 * PINs, subscriptions and purchases that requests create. No SMS can leave this machine, so each
 * one is logged and kept for lastSms. It answers unpaid: a checkout is refused and a subscription
 * stays pending, until a test's own call to markPaid.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandIn {

    /** The sdk_key (client_secret) of the one app this stand-in knows. */
    public static final String SDK_KEY = "demo-app-key-0001";
    /** The header a carrier adds to identify its subscriber; no carrier adds it here. */
    public static final String MSISDN_HEADER = "X-MSISDN";

    private static final int PARENT_SERVICE = 101;

    private HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    private int inappProcess = 0;
    private int nextId = 1;
    private String lastPaymentProfile;

    private final Map<String, Customer> customers = new HashMap<>();
    private final Map<Integer, String[]> pins = new HashMap<>();
    private final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
    private final Map<String, List<String>> smsOutbox = new HashMap<>();

    private static class Customer {
        String msisdn, id, token, uuid, country, carrier;
        boolean paid;
        List<String> bought = new ArrayList<>();
    }

    private static class Subscription {
        String id, service, customer, status;
        long created, updated, canceled;
    }

    /** Starts the stand-in on 127.0.0.1:443 with the JVM's key store (javax.net.ssl.keyStore). */
    public static BillingStandIn start() throws Exception {
        BillingStandIn standIn = new BillingStandIn();
        standIn.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        standIn.server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        standIn.server.createContext("/", standIn::handle);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** A test's own call: the customer pays from now on, and their subscriptions are active. */
    public synchronized void markPaid(String msisdn) {
        Customer customer = customer(msisdn);
        customer.paid = true;
        boolean parent = false;
        for (Subscription s : subscriptions.values()) {
            if (s.customer.equals(msisdn) && !s.status.equals("canceled")) {
                s.status = "active";
                s.updated = now();
                parent |= s.service.equals(String.valueOf(PARENT_SERVICE));
            }
        }
        if (!parent) {
            Subscription s = subscribe(msisdn, String.valueOf(PARENT_SERVICE));
            s.status = "active";
        }
    }

    /** A test's own call: the app's purchases go through the carrier's process (1) or not (0). */
    public synchronized void setInappProcess(int process) {
        inappProcess = process;
    }

    /** The last SMS sent to this number, as the phone would show it; null when none was. */
    public synchronized String lastSms(String msisdn) {
        List<String> inbox = smsOutbox.get(msisdn);
        return inbox == null ? null : inbox.get(inbox.size() - 1);
    }

    /** The payment profile of the last checkout that was charged; null when it named none. */
    public synchronized String lastPaymentProfile() {
        return lastPaymentProfile;
    }

    /** The number of SMS sent to this number. */
    public synchronized int smsCount(String msisdn) {
        List<String> inbox = smsOutbox.get(msisdn);
        return inbox == null ? 0 : inbox.size();
    }

    // ------------------------------------------------------------------ dispatch

    private static class Answer extends Exception {
        final int code;
        Answer(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (exchange.getRequestMethod().equals("POST")) {
            query.putAll(parse(body));
        }
        int code = 200;
        String type = "application/json; charset=utf-8";
        String out;
        try {
            synchronized (this) {
                Object data = route(exchange, path, query);
                if (data instanceof String) {
                    type = "text/html; charset=utf-8";
                    out = (String) data;
                } else {
                    out = envelope(200, "OK", data).toString();
                }
            }
        } catch (Answer answer) {
            code = answer.code;
            out = envelope(code, answer.getMessage(), new JSONObject()).toString();
        } catch (JSONException e) {
            code = 500;
            out = envelope(code, e.getMessage(), new JSONObject()).toString();
        }
        if (path.startsWith("/inapp/v1/customer/")) {
            // A credentials page: its script hands the JSON to the SDK's window.npayJson.
            type = "text/html; charset=utf-8";
            out = "<html><body><script>window.npayJson.setJson('" + out.replace("'", "\\'") + "');</script></body></html>";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Object route(HttpExchange exchange, String path, Map<String, String> q) throws Answer, JSONException {
        Matcher m;
        if (path.startsWith("/terms/")) {
            return terms(path.substring("/terms/".length()).replace("/", ""));
        }
        if (path.equals("/inapp/v1/customer/headers/") || path.equals("/inapp/v1/customer/tigo_headers/")) {
            app(q.get("sdk_key"));
            String msisdn = exchange.getRequestHeaders().getFirst(MSISDN_HEADER);
            if (msisdn == null) {
                throw new Answer(404, "Subscriber not identified");
            }
            return credentials(customer(msisdn));
        }
        if (path.equals("/inapp/v1/customer/msisdn/") || path.equals("/inapp/v1/customer/login/")) {
            app(q.get("sdk_key"));
            for (Customer c : customers.values()) {
                boolean msisdnMatches = path.endsWith("/msisdn/") || c.msisdn.equals(q.get("msisdn"));
                if (c.uuid.equals(q.get("uuid")) && msisdnMatches) {
                    return credentials(c);
                }
            }
            throw new Answer(404, "Subscriber not identified");
        }
        switch (path) {
            case "/inapp/v1/app/": return appInfo(q);
            case "/inapp/v1/catalog": return catalog(q);
            case "/inapp/v1/transaction/restore": return restore(q);
            case "/inapp/v1/checkout": return checkout(q);
            case "/config/v1/countries/": app(q.get("sdk_key")); return new JSONObject().put("countries", countries());
            case "/inapp/v1/pin/send": return sendPin(q.get("sdk_key"), q.get("msisdn"), q.get("identifier_carrier"), null);
            case "/inapp/v1/pin/validate": return credentials(validatePin(q.get("sdk_key"), q.get("pin_id"), q.get("msisdn"), q.get("pin")));
            case "/subscriptions/v1/business_model/": return rules(q);
            case "/subscriptions/v1/parent_subscription/status": return parentStatus(q);
            case "/config/v1/tigo/customer/": return carrierCustomer(q);
            case "/config/v1/tigo/token/": return carrierToken(q);
            case "/subscriptions/v2/service/":
            case "/subscriptions/v2/service//": return services(q);
            case "/subscriptions/v2/subscription/cb/msisdn/": return createSubscription(q);
            default: break;
        }
        if ((m = match("/subscriptions/v2/service/([^/]+)/", path)) != null) {
            app(q.get("client_secret"));
            return service(m.group(1));
        }
        if ((m = match("/subscriptions/v2/service/([^/]+)/msisdn/", path)) != null) {
            return verify(q, m.group(1));
        }
        if ((m = match("/subscriptions/v2/subscription/([^/]+)/", path)) != null) {
            app(q.get("client_secret"));
            return subscriptionJson(subscription(m.group(1)));
        }
        if ((m = match("/subscriptions/v2/subscription/([^/]+)/cancel/", path)) != null) {
            return cancel(q, m.group(1));
        }
        if ((m = match("/subscriptions/v2/pin/([^/&]+)/send", path)) != null) {
            app(q.get("client_secret"));
            service(m.group(1));
            return sendPin(q.get("client_secret"), q.get("msisdn"), q.get("carrier"), m.group(1));
        }
        if ((m = match("/subscriptions/v2/pin/([^/]+)/validate", path)) != null && "1".equals(q.get("extra_params"))) {
            app(q.get("client_secret"));
            Customer c = validatePin(q.get("client_secret"), null, q.get("msisdn"), q.get("pin"));
            return new JSONObject().put("object", "pin").put("id_service", m.group(1)).put("extra_params", credentials(c));
        }
        if ((m = match("/subscriptions/v2/pin/([^/]+)/send/", path)) != null) {
            return twoStepPin(q, m.group(1));
        }
        throw new Answer(404, "Not Found");
    }

    // ------------------------------------------------------------------ in-app

    private void app(String key) throws Answer {
        if (!SDK_KEY.equals(key)) {
            throw new Answer(401, "Unknown sdk_key");
        }
    }

    private JSONObject appInfo(Map<String, String> q) throws Answer, JSONException {
        app(q.get("sdk_key"));
        return new JSONObject().put("id_app", 1).put("name", "Demo app").put("inapp_process", inappProcess);
    }

    private static final String[][] ITEMS = {
            // sku, id_item, type (0 consumable), base price in cents (USD), local price in cents (MXN), en name, en description, es name, es description
            {"coins_100", "11", "0", "199", "3500", "100 coins", "A bag of 100 coins", "100 monedas", "Una bolsa de 100 monedas"},
            {"premium_unlock", "12", "1", "499", "8900", "Premium", "Unlocks every level", "Premium", "Desbloquea todos los niveles"},
            {"ad_free", "13", "1", "299", "5500", "No ads", "Removes the ads", "Sin anuncios", "Quita los anuncios"},
    };

    private JSONObject item(String[] row, String country, String carrier) throws JSONException {
        boolean local = country != null && country.equalsIgnoreCase("mx");
        JSONObject billing = new JSONObject()
                .put("country_code", local ? "mx" : "")
                .put("base_price", Integer.parseInt(row[3]))
                .put("base_currency_code", "USD")
                .put("id_carrier", local && carrier != null ? carrier : "")
                .put("id_rate", local ? "rate-mx-" + row[1] : "")
                .put("amount", local ? row[4] : "0")
                .put("currency_code", local ? "MXN" : "");
        JSONArray details = new JSONArray()
                .put(new JSONObject().put("language_code", "en").put("name", row[5]).put("description", row[6]))
                .put(new JSONObject().put("language_code", "es").put("name", row[7]).put("description", row[8]));
        return new JSONObject().put("sku", row[0]).put("id_item", row[1]).put("billing", billing).put("details", details);
    }

    private String[] itemRow(String sku) {
        for (String[] row : ITEMS) {
            if (row[0].equals(sku)) {
                return row;
            }
        }
        return null;
    }

    private JSONObject catalog(Map<String, String> q) throws Answer, JSONException {
        app(q.get("sdk_key"));
        JSONArray consumable = new JSONArray();
        JSONArray nonConsumable = new JSONArray();
        for (String[] row : ITEMS) {
            (row[2].equals("0") ? consumable : nonConsumable).put(item(row, q.get("country_code"), q.get("id_carrier")));
        }
        return new JSONObject().put("consumable", consumable).put("non_consumable", nonConsumable);
    }

    private Customer customerById(String id) {
        for (Customer c : customers.values()) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private JSONArray restore(Map<String, String> q) throws Answer, JSONException {
        app(q.get("sdk_key"));
        Customer c = customerById(q.get("id_customer"));
        if (c == null || c.bought.isEmpty()) {
            throw new Answer(404, "No purchases found");
        }
        JSONArray data = new JSONArray();
        for (String sku : c.bought) {
            data.put(item(itemRow(sku), c.country, c.carrier));
        }
        return data;
    }

    private JSONObject checkout(Map<String, String> q) throws Answer, JSONException {
        app(q.get("sdk_key"));
        Customer c = customerById(q.get("id_customer"));
        if (c == null || !c.token.equals(q.get("mobile_account_token"))) {
            throw new Answer(401, "Customer not identified");
        }
        String[] row = itemRow(q.get("sku"));
        if (row == null) {
            throw new Answer(404, "Unknown sku");
        }
        String profile = q.get("payment_profile");
        if (profile != null && !profile.equals("balance") && !profile.equals("bill")) {
            throw new Answer(400, "Unknown payment profile");
        }
        if (!c.paid) {
            throw new Answer(402, "Charge not collected");
        }
        lastPaymentProfile = profile;
        if (row[2].equals("1") && !c.bought.contains(row[0])) {
            c.bought.add(row[0]);
        }
        return new JSONObject().put("id_transaction", "tx-" + (nextId++)).put("sku", row[0])
                .put("payment_profile", profile == null ? "" : profile).put("status", "paid");
    }

    // ------------------------------------------------------------------ customers and PINs

    private Customer customer(String msisdn) {
        Customer c = customers.get(msisdn);
        if (c == null) {
            c = new Customer();
            c.msisdn = msisdn;
            c.id = "cus-" + (nextId++);
            c.token = UUID.randomUUID().toString();
            c.uuid = UUID.randomUUID().toString();
            c.country = "";
            c.carrier = "";
            customers.put(msisdn, c);
        }
        return c;
    }

    private JSONObject credentials(Customer c) throws JSONException {
        return new JSONObject().put("msisdn", c.msisdn).put("mobile_account_token", c.token)
                .put("id_customer", c.id).put("uuid", c.uuid).put("country_code", c.country)
                .put("id_carrier", c.carrier).put("register", "1");
    }

    private String[] country(String carrier) throws JSONException {
        JSONArray countries = countries();
        for (int i = 0; i < countries.length(); i++) {
            JSONArray carriers = countries.getJSONObject(i).getJSONArray("carriers");
            for (int j = 0; j < carriers.length(); j++) {
                if (carriers.getJSONObject(j).getString("vc_carrier_identifier").equals(carrier)) {
                    return new String[]{countries.getJSONObject(i).getString("vc_country_code"),
                            String.valueOf(countries.getJSONObject(i).getInt("i_country_prefix"))};
                }
            }
        }
        return null;
    }

    private JSONObject sendPin(String key, String msisdn, String carrier, String service) throws Answer, JSONException {
        app(key);
        String[] country = country(carrier);
        if (msisdn == null || !msisdn.matches("[0-9]{8,15}") || country == null) {
            throw new Answer(400, "Invalid msisdn or carrier");
        }
        String pin = String.format("%04d", random.nextInt(10000));
        int id = nextId++;
        pins.put(id, new String[]{msisdn, pin, country[0], carrier});
        sms(msisdn, "Your PIN is " + pin);
        JSONObject data = new JSONObject().put("pin_id", id);
        if (service != null) {
            data.put("object", "pin").put("id_service", service);
        }
        return data;
    }

    /** pinId null: the newest PIN sent to the number. */
    private Customer validatePin(String key, String pinId, String msisdn, String pin) throws Answer {
        app(key);
        String[] sent = null;
        if (pinId != null) {
            try {
                sent = pins.get(Integer.valueOf(pinId));
            } catch (NumberFormatException e) {
                sent = null;
            }
        } else {
            for (String[] p : pins.values()) {
                if (p[0].equals(msisdn)) {
                    sent = p;
                }
            }
        }
        if (sent == null || !sent[0].equals(msisdn) || !sent[1].equals(pin)) {
            throw new Answer(401, "Invalid PIN");
        }
        pins.values().remove(sent);
        Customer c = customer(msisdn);
        c.country = sent[2];
        c.carrier = sent[3];
        return c;
    }

    private void sms(String msisdn, String text) {
        System.out.println("SMS to " + msisdn + ": " + text);
        smsOutbox.computeIfAbsent(msisdn, k -> new ArrayList<>()).add(text);
    }

    private JSONObject carrierCustomer(Map<String, String> q) throws Answer, JSONException {
        app(q.get("sdk_key"));
        Customer c = customers.get(q.get("msisdn"));
        if (c == null) {
            throw new Answer(404, "Customer not found");
        }
        JSONArray profiles = new JSONArray()
                .put(new JSONObject().put("name", "Prepaid balance").put("code", "balance"))
                .put(new JSONObject().put("name", "Monthly bill").put("code", "bill"));
        return credentials(c).put("country", c.country).put("profiles", profiles);
    }

    private JSONObject carrierToken(Map<String, String> q) throws Answer, JSONException {
        app(q.get("sdk_key"));
        // The code is a carrier's answer to its own login page; the stand-in issued none.
        throw new Answer(400, "Unknown authorization code");
    }

    // ------------------------------------------------------------------ countries and terms

    private JSONArray countries() throws JSONException {
        return new JSONArray()
                .put(country("Mexico", "mx", 52, 10, new String[][]{{"telcel", "Telcel"}, {"movistar_mx", "Movistar"}}))
                .put(country("Guatemala", "gt", 502, 8, new String[][]{{"tigo_gt", "Tigo"}, {"claro_gt", "Claro"}}));
    }

    private JSONObject country(String name, String code, int prefix, int length, String[][] carriers) throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] carrier : carriers) {
            list.put(new JSONObject().put("vc_carrier_identifier", carrier[0]).put("vc_name", carrier[1]));
        }
        return new JSONObject().put("country_name", name).put("vc_country_code", code)
                .put("i_min_length", length).put("i_max_length", length).put("i_country_prefix", prefix)
                .put("vc_msisdn_regex", "^[0-9]{" + length + "}$").put("carriers", list);
    }

    private String terms(String country) {
        return "<html><body><h1>Terms and conditions (" + country + ")</h1>"
                + "<p>Charges are taken from your balance or added to your monthly bill.</p></body></html>";
    }

    // ------------------------------------------------------------------ subscriptions

    private JSONObject rules(Map<String, String> q) throws Answer, JSONException {
        app(q.get("sdk_key"));
        JSONObject actions = new JSONObject()
                .put("null", rule(0, "Subscribe to use this app."))
                .put("created", rule(0, null))
                .put("pending", rule(0, "Your subscription is waiting for its first charge."))
                .put("active", rule(1, null))
                .put("pending renewal", rule(4, null))
                .put("successful renewal", rule(1, null))
                .put("cancelling", rule(1, null))
                .put("canceled", rule(3, "Your subscription has ended.").put("url", "https://api.paygate.example/terms/default/"))
                .put("offline_allow", rule(4, "You are offline: this access is counted."))
                .put("offline_deny", rule(0, "You are offline and have no accesses left."))
                .put("canceled_allow", rule(1, null));
        return new JSONObject().put("id_app_parent", PARENT_SERVICE).put("max_allowed_accesses", 3)
                .put("subscription_url", "https://api.paygate.example/terms/default/")
                .put("expiration_days", 1).put("actions", actions);
    }

    private JSONObject rule(int action, String message) throws JSONException {
        JSONObject rule = new JSONObject().put("action", action);
        if (message != null) {
            rule.put("message", new JSONArray()
                    .put(new JSONObject().put("en", message))
                    .put(new JSONObject().put("es", message))
                    .put(new JSONObject().put("pt", message)));
        }
        return rule;
    }

    private JSONObject parentStatus(Map<String, String> q) throws Answer, JSONException {
        app(q.get("sdk_key"));
        Subscription latest = null;
        for (Subscription s : subscriptions.values()) {
            if (s.customer.equals(q.get("msisdn")) && s.service.equals(String.valueOf(PARENT_SERVICE))) {
                latest = s;
            }
        }
        JSONObject data = new JSONObject().put("status", latest == null ? JSONObject.NULL : latest.status);
        if (latest != null) {
            String[] service = SERVICES[0];
            data.put("created", latest.created).put("service",
                    new JSONObject().put("interval", service[5]).put("interval_count", 1));
            if (latest.updated != latest.created) {
                data.put("updated", latest.updated);
            }
        }
        return data;
    }

    private static final String[][] SERVICES = {
            // id, en name, en description, es name, es description, interval, amount in cents, keyword
            {"101", "Daily news", "The news of the day", "Noticias", "Las noticias del dia", "day", "1000", "NEWS"},
            {"102", "Music club", "A new album every week", "Club de musica", "Un album nuevo cada semana", "week", "2500", "MUSIC"},
    };

    private JSONObject serviceJson(String[] s) throws JSONException {
        JSONArray info = new JSONArray()
                .put(new JSONObject().put("en", new JSONObject().put("name", s[1]).put("description", s[2])))
                .put(new JSONObject().put("es", new JSONObject().put("name", s[3]).put("description", s[4])));
        int amount = Integer.parseInt(s[6]);
        JSONObject hub = new JSONObject().put("country", "mx").put("carrier", "telcel").put("amount", amount)
                .put("subtotal", amount * 100 / 116).put("tax", amount - amount * 100 / 116)
                .put("interval", s[5]).put("interval_count", 1).put("interval_expire", 0)
                .put("currency", "MXN").put("reference_code", "REF-" + s[0]).put("double_opt_in", 1)
                .put("type", "subscription");
        return new JSONObject().put("object", "service").put("id_service", s[0]).put("info", info).put("hub_details", hub);
    }

    private JSONObject services(Map<String, String> q) throws Answer, JSONException {
        app(q.get("client_secret"));
        JSONArray list = new JSONArray();
        for (String[] s : SERVICES) {
            list.put(serviceJson(s));
        }
        return new JSONObject().put("object", "list").put("data", list);
    }

    private JSONObject service(String id) throws Answer, JSONException {
        for (String[] s : SERVICES) {
            if (s[0].equals(id)) {
                return serviceJson(s);
            }
        }
        throw new Answer(404, "Unknown service");
    }

    private Subscription subscribe(String msisdn, String service) {
        Subscription s = new Subscription();
        s.id = "sub-" + (nextId++);
        s.service = service;
        s.customer = msisdn;
        s.status = "pending";
        s.created = now();
        s.updated = s.created;
        subscriptions.put(s.id, s);
        return s;
    }

    private JSONObject subscriptionJson(Subscription s) throws JSONException {
        Customer c = customer(s.customer);
        boolean charged = s.status.equals("active");
        return new JSONObject().put("object", "subscription").put("id_subscription", s.id)
                .put("id_service", s.service).put("id_customer", c.id).put("created", s.created)
                .put("first_charge", charged ? s.updated : 0).put("last_charge", charged ? s.updated : 0)
                .put("next_charge", charged ? s.updated + 86400 : 0).put("canceled", s.canceled)
                .put("status", s.status);
    }

    private Subscription subscription(String id) throws Answer {
        Subscription s = subscriptions.get(id);
        if (s == null) {
            throw new Answer(404, "Unknown subscription");
        }
        return s;
    }

    private JSONObject createSubscription(Map<String, String> q) throws Answer, JSONException {
        app(q.get("client_secret"));
        service(q.get("id_service"));
        String msisdn = q.get("msisdn");
        if (msisdn == null || !msisdn.matches("[0-9]{8,15}")) {
            throw new Answer(400, "Invalid msisdn");
        }
        for (Subscription s : subscriptions.values()) {
            if (s.customer.equals(msisdn) && s.service.equals(q.get("id_service")) && !s.status.equals("canceled")) {
                return subscriptionJson(s);
            }
        }
        Subscription s = subscribe(msisdn, q.get("id_service"));
        if (customer(msisdn).paid) {
            s.status = "active";
        }
        return subscriptionJson(s);
    }

    private JSONObject cancel(Map<String, String> q, String id) throws Answer, JSONException {
        app(q.get("client_secret"));
        Subscription s = subscription(id);
        s.status = "canceled";
        s.canceled = now();
        s.updated = s.canceled;
        return subscriptionJson(s);
    }

    private JSONObject verify(Map<String, String> q, String service) throws Answer, JSONException {
        app(q.get("client_secret"));
        service(service);
        String msisdn = q.get("msisdn");
        JSONArray subs = new JSONArray();
        int active = 0;
        for (Subscription s : subscriptions.values()) {
            if (s.customer.equals(msisdn) && s.service.equals(service)) {
                subs.put(subscriptionJson(s));
                active += s.status.equals("active") ? 1 : 0;
            }
        }
        Customer c = customers.get(msisdn);
        JSONObject account = new JSONObject().put("id_account", msisdn).put("alias", "msisdn").put("type", "msisdn")
                .put("count", subs.length()).put("active_subscriptions", active).put("subscriptions", subs);
        return new JSONObject().put("object", "list").put("id_service", service)
                .put("id_customer", c == null ? "" : c.id).put("count", subs.length())
                .put("active_subscriptions", active).put("data", new JSONArray().put(account));
    }

    private JSONObject twoStepPin(Map<String, String> q, String service) throws Answer, JSONException {
        app(q.get("client_secret"));
        service(service);
        String msisdn = q.get("msisdn");
        Subscription found = null;
        for (Subscription s : subscriptions.values()) {
            if (s.customer.equals(msisdn) && s.service.equals(service) && !s.status.equals("canceled")) {
                found = s;
            }
        }
        if (found == null) {
            throw new Answer(404, "No subscription to confirm");
        }
        sendPin(q.get("client_secret"), msisdn, q.get("carrier"), service);
        return new JSONObject().put("object", "pin").put("id_service", service).put("sent", true)
                .put("result_code", 0).put("result_description", "PIN sent")
                .put("id_subscription", found.id).put("id_customer", customer(msisdn).id)
                .put("created", found.created).put("updated", found.updated).put("status", found.status);
    }

    // ------------------------------------------------------------------ plumbing

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static JSONObject envelope(int code, String status, Object data) {
        try {
            return new JSONObject().put("meta", new JSONObject().put("code", code).put("status", status)).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
