/*
 * Supplies user-facing text for the subscription and purchase screens in Spanish, Portuguese or
 * English. The constructor fills each message field with a default and reads the device's language
 * name once. Most getters then compare that name, ignoring case, with three stored names; on a
 * match they overwrite their field with the translation before returning it. Fields therefore
 * change as getters run, and a language that matches none of the names leaves the constructor
 * defaults in place. Two getters build their text from an argument instead of returning a field as
 * it stands.
 */
package io.npay.hub.language;

import android.content.res.Resources;
import android.util.Log;

public class LanguageHelper {

    /**
     * The three names are compared with the display name read in the constructor, so a getter
     * matches only when the device names its language exactly this way up to case, for example
     * "Español"; any other language falls back to the defaults.
     */
    private String language, portuguese = "português", spanish = "español", english = "english";
    /**
     * Each field holds the constructor default until its getter replaces it with the translation
     * for the detected language.
     */
    private String loadingMessage, subscriptionMessage, cancelMessage, creatingSub, cancellingSub, cancelSuccess,
            serviceUnavailable, subSuccess, existSub, subscribedTo, joinTo, price, currency, frecuency,
            titleDialog,  titleRecivedPin, askCancelSuscription, titleDialogCancelSuscription,
            confirmPurchase, existSubBefore, titleDialogoCancel,
            titleDialogDetailSuscription, terms, chargeSubscription, digits,
            taxes, infoCancel;


    public LanguageHelper() {

        loadingMessage = "Loading...";
        subscriptionMessage = "Subscribe to: ";
        cancelMessage = "Cancel subscription: ";
        creatingSub = "Processing Request...";
        cancellingSub = "Cancelling Subscription...";
        cancelSuccess = "Subscription canceled.";
        serviceUnavailable = "Service Unavailable.";
        subSuccess = "Subscription created";
        existSub = "Subscription already exists";
        subscribedTo = "Acabas de suscribirte a";
        joinTo = "Únete a ";
        price = "Costo del Servicio";
        currency = "Moneda";
        frecuency = "Frecuencia de cobro";
        titleDialog = "Suscripción exitosa";
        titleRecivedPin = "Detectando automáticamente el pin, si no es así por favor ingresala aquí manualmente.";
        askCancelSuscription = "Realmente deseas cancelar tu suscripción a: ";
        titleDialogCancelSuscription = "Confirmar Cancelación";
        confirmPurchase = "Por favor confirma tu compra:";
        existSubBefore =  "La suscripción está en proceso";
        titleDialogoCancel = "Cancelación exitosa";
        titleDialogDetailSuscription = "Detalles de suscripción";
        terms = "Términos y condiciones del cobro";
        chargeSubscription ="El cobro será descontado de tu saldo o cargado en tu factura mensual.";
        taxes = "más impuestos";
        digits = "4 digitos";
        infoCancel = "Para cancelar consulta tu aplicación";
        // Resources.getSystem() gives the system configuration, and getDisplayLanguage() names the
        // locale's language in the default locale, such as "português" on a Portuguese device; it
        // is read only here, so a later language change is not seen by this instance.
        language = Resources.getSystem().getConfiguration().locale.getDisplayLanguage();
       // Logs the detected name under the tag IDIOMA; comparing it with the three names above
       // shows which branch the getters will take.
       Log.i("IDIOMA", this.language);
    }

    /**
     * Portuguese and English replace infoCancel with their own text; for any other language the
     * constructor's text is returned.
     */
    public String getInfoCancel() {
        if(infoCancel.equalsIgnoreCase(spanish))
            digits = "Para cancelar consulta tu aplicación";
        else if(language.equalsIgnoreCase(portuguese))
            infoCancel = "Para cancelamiento consulte seu aplicativo";
        else if(language.equalsIgnoreCase(english))
            infoCancel = "To cancel, check your app";
        return infoCancel;
    }

    public String getDigits() {
        // Each branch writes the field, so after this call the stored value is itself translated;
        // a language with no branch returns the constructor value "4 digitos".
        if(language.equalsIgnoreCase(spanish))
            digits = "4 digitos";
        else if(language.equalsIgnoreCase(portuguese))
            digits = "4 dígito";
        else if(language.equalsIgnoreCase(english))
            digits = "4 digits";

        return digits;
    }

    /**
     * The default "más impuestos" is not the Spanish branch text, so Spanish devices get
     * "impuestos incluidos." while unmatched languages get the default.
     */
    public String getTaxes() {
        if(language.equalsIgnoreCase(spanish))
            taxes = "impuestos incluidos.";
        else if(language.equalsIgnoreCase(portuguese))
            taxes = "taxas incluídas.";
        else if(language.equalsIgnoreCase(english))
            taxes = "taxes included.";
        return taxes;
    }

    public String getExistSubBefore() {
        if(language.equalsIgnoreCase(spanish))
            existSubBefore = "La suscripción esta en proceso";
        else if(language.equalsIgnoreCase(portuguese))
            existSubBefore = "A subscrição está em processo";
        else if(language.equalsIgnoreCase(english))
            existSubBefore = "The subscription is in the process";
        return existSubBefore;
    }

    public String getConfirmPurchase() {
        if(language.equalsIgnoreCase(spanish))
            confirmPurchase = "Por favor confirma tu compra:";
        else if(language.equalsIgnoreCase(portuguese))
            confirmPurchase = "Confirma seu compra:";
        else if(language.equalsIgnoreCase(english))
            confirmPurchase = "Please, confirm the purchase:";
        return confirmPurchase;
    }

    /**
     * The translated texts are order-summary headings, so only an unmatched language returns the
     * constructor default "Únete a ".
     */
    public String getJoinTo() {
        if(language.equalsIgnoreCase(spanish))
            joinTo = "Resumen de Compra:";
        else if(language.equalsIgnoreCase(portuguese))
            joinTo = "Resumo da Compra:";
        else if(language.equalsIgnoreCase(english))
            joinTo = "Order Summary:";
        return joinTo;
    }

    public String getTitleDialogCancelSuscription() {
        if(language.equalsIgnoreCase(spanish))
            titleDialogCancelSuscription = "Confirmar Cancelación";
        else if(language.equalsIgnoreCase(portuguese))
            titleDialogCancelSuscription = "Confirmar o cancelamento";
        else if(language.equalsIgnoreCase(english))
            titleDialogCancelSuscription = "Confirm cancel";
        return titleDialogCancelSuscription;
    }

    public String getAskCancelSuscription() {
        if(language.equalsIgnoreCase(spanish))
            askCancelSuscription = "Realmente deseas cancelar tu suscripción a:";
        else if(language.equalsIgnoreCase(portuguese))
            askCancelSuscription = "Voce deseja o cancelamento a:";
        else if(language.equalsIgnoreCase(english))
            askCancelSuscription = "Please, confirm the cancellation subscription to:";
        return askCancelSuscription;
    }

    public String getTitleRecivedPin() {
        if(language.equalsIgnoreCase(spanish))
            titleRecivedPin = "Detectando automáticamente el pin, si no es así por favor ingresalo aquí manualmente.";
        else if(language.equalsIgnoreCase(portuguese))
            titleRecivedPin = "Verificação automática do senha ou digite seu senha aqui.";
        else if(language.equalsIgnoreCase(english))
            titleRecivedPin = "Detecting code, if not detect automatically, " +
                    "please enter manually the code.";
        return titleRecivedPin;
    }

    /**
     * The Portuguese text begins with a space, so text built by concatenating it has an extra
     * space only in that language.
     */
    public String getChargeSubscription() {
        if(language.equalsIgnoreCase(spanish))
            chargeSubscription = "El cobro será descontado de tu saldo o cargado en tu factura mensual.";
        else if(language.equalsIgnoreCase(portuguese))
            chargeSubscription = " O custo semanal do serviço será feito via cobrança" +
                    " em sua fatura (usuários pós pagos) ou diretamente de seu saldo (usuários pre pago)";
        else if(language.equalsIgnoreCase(english))
            chargeSubscription = "Charged to your balance or monthly invoice.";
        return chargeSubscription;
    }

    public String getTerms() {
        if(language.equalsIgnoreCase(spanish))
            terms = "Términos y condiciones del cobro";
        else if(language.equalsIgnoreCase(portuguese))
            terms = "Termos e condições de pagamento";
        else if(language.equalsIgnoreCase(english))
            terms = "Terms and conditions of charges";

        return terms;
    }

    public String getTitleDialogDetailSuscription() {
        if(language.equalsIgnoreCase(spanish))
            titleDialogDetailSuscription = "Detalles de suscripción";
        else if(language.equalsIgnoreCase(portuguese))
            titleDialogDetailSuscription = "Detalhes da assinatura";
        else if(language.equalsIgnoreCase(english))
            titleDialogDetailSuscription = "Detail subscriptions";
        return titleDialogDetailSuscription;
    }



    public String getTitleDialogoCancel() {
        if(language.equalsIgnoreCase(spanish))
            titleDialogoCancel = "Cancelación exitosa";
        else if(language.equalsIgnoreCase(portuguese))
            titleDialogoCancel = "Cancelamento de sucesso";
        else if(language.equalsIgnoreCase(english))
            titleDialogoCancel = "Successfully cancelled";
        return titleDialogoCancel;
    }

    /**
     * The service name is inserted into the sentence, and nothing is stored in a field. For
     * example, servicio "News" on an English device yields "The service News has been successfully
     * cancelled."; an unmatched language keeps the Spanish sentence built on the next line, and a
     * null name is written as "null" by string concatenation.
     */
    public String getBaja(String servicio) {
        String msg = "El servicio "+ servicio +" ha sido dado de baja exitosamente.";
        if(language.equalsIgnoreCase(spanish))
            msg = "El servicio "+ servicio +" ha sido dado de baja exitosamente.";
        else if(language.equalsIgnoreCase(portuguese))
            msg = "O serviço "+ servicio + " foi desactivada com êxito.";
        else if(language.equalsIgnoreCase(english))
            msg = "The service "+ servicio + " has been successfully cancelled.";
        return msg;
    }

    /**
     * The translations end with a colon, while the constructor default "Acabas de suscribirte a"
     * has none.
     */
    public String getSubscribedTo() {
        if(language.equalsIgnoreCase(spanish))
            subscribedTo = "Acabas de suscribirte a:";
        else if(language.equalsIgnoreCase(portuguese))
            subscribedTo = "Agora voce faz parte do:";
        else if(language.equalsIgnoreCase(english))
            subscribedTo = "Just subscribed to:";
        return subscribedTo;
    }

    /**
     * The Portuguese text writes ç as a Unicode escape, which Java reads as the same character
     * written literally elsewhere.
     */
    public String getPrice() {
        if(language.equalsIgnoreCase(spanish))
            price = "Costo del Servicio:";
        else if(language.equalsIgnoreCase(portuguese))
            price = "Custo do servi\u00e7o:";
        else if(language.equalsIgnoreCase(english))
            price = "Cost of service:";
        return price;
    }

    public String getCurrency() {
        if(language.equalsIgnoreCase(spanish))
            currency = "Moneda";
        else if(language.equalsIgnoreCase(portuguese))
            currency = "Moeda";
        else if(language.equalsIgnoreCase(english))
            currency = "Currency";
        return currency;
    }

    /**
     * Returns the label, a colon and the translated period. For example, on a Portuguese device
     * freq "month" gives "Freqüência: Mensal". A freq other than week, day, month or year leaves
     * the period empty, as in "Frecuency: " on English devices. An unmatched language returns
     * "Frecuencia de cobro: " from the constructor default. A null freq throws only when one of
     * the three languages matches, since only those branches call equalsIgnoreCase on it.
     */
    public String getFrecuency(String freq) {
        // Starts empty so an unknown period or an unmatched language adds nothing after the colon.
        String frq = "";
        if(language.equalsIgnoreCase(spanish))
        {

            frecuency = "Frecuencia de cobro";
            if(freq.equalsIgnoreCase("week"))
                frq = "Semanal";
            else if(freq.equalsIgnoreCase("day"))
                frq = "Diario";
            else if(freq.equalsIgnoreCase("month"))
                frq ="Mensual";
            else if(freq.equalsIgnoreCase("year"))
                frq ="Anual";
        }
        else if(language.equalsIgnoreCase(portuguese))
        {
            frecuency = "Freqüência";
            if(freq.equalsIgnoreCase("week"))
                frq ="Semanal";
            else if(freq.equalsIgnoreCase("day"))
                frq ="Diariamente";
            else if(freq.equalsIgnoreCase("month"))
                frq ="Mensal";
            else if(freq.equalsIgnoreCase("year"))
                frq ="Anual";
        }
        else if(language.equalsIgnoreCase(english))
        {
            frecuency = "Frecuency";
            if(freq.equalsIgnoreCase("week"))
                frq ="Weekly";
            else if(freq.equalsIgnoreCase("day"))
                frq ="Daily";
            else if(freq.equalsIgnoreCase("month"))
                frq ="Monthly";
            else if(freq.equalsIgnoreCase("year"))
                frq ="Annual";
        }
        // The label field was overwritten in the matching branch, so the stored frecuency now
        // holds the translated label.
        return (frecuency+": "+frq);
    }

    public String getTitleDialog() {
        if(language.equalsIgnoreCase(spanish))
            titleDialog = "Suscripción exitosa";
        else if(language.equalsIgnoreCase(portuguese))
            titleDialog = "Assinatura com sucesso";
        else if(language.equalsIgnoreCase(english))
            titleDialog = "Successfully subscribed";
        return titleDialog;
    }

    /**
     * Returns the raw name read in the constructor, for example "English" with a capital letter,
     * not one of the three lowercase names the getters compare against.
     */
    public String getSystemLanguage() {
        return language;
    }

    /**
     * This getter and the message getters below have branches only for Spanish and Portuguese, so
     * English and any unmatched language get the English defaults set in the constructor.
     */
    public String getLoadingMessage() {
        if(language.equalsIgnoreCase(spanish))
            loadingMessage ="Cargando...";
        else if(language.equalsIgnoreCase(portuguese))
            loadingMessage ="Carregando...";
        return loadingMessage;
    }

    /**
     * The English default ends with a space after the colon while the translations end at the
     * colon, so spacing in concatenated text differs by language.
     */
    public String getSubMessage() {
        if(language.equalsIgnoreCase(spanish))
            subscriptionMessage ="Suscribirse a:";
        else if(language.equalsIgnoreCase(portuguese))
            subscriptionMessage ="Subscrever:";
        return subscriptionMessage;
    }

    public String getCancelMessage() {
        if(language.equalsIgnoreCase(spanish))
            cancelMessage ="Cancelar suscripción:";
        else if(language.equalsIgnoreCase(portuguese))
            cancelMessage ="Anular a subscrição:";
        return cancelMessage;
    }

    /**
     * The Spanish and Portuguese texts end with a trailing space, as the English default does not.
     */
    public String getCretingSubMessage() {
        if(language.equalsIgnoreCase(spanish))
            creatingSub ="Registrando suscripción... ";
        else if(language.equalsIgnoreCase(portuguese))
            creatingSub ="Registrando Subscrição... ";
        return creatingSub;
    }

    public String getCancellingSubMessage() {
        if(language.equalsIgnoreCase(spanish))
            cancellingSub ="Cancelando suscripción... ";
        else if(language.equalsIgnoreCase(portuguese))
            cancellingSub = "Cancelamento de Subscrição... ";
        return cancellingSub;
    }

    public String getCancelSuccessMessage() {
        if(language.equalsIgnoreCase(spanish))
            cancelSuccess ="Baja completa.";
        else if(language.equalsIgnoreCase(portuguese))
            cancelSuccess ="Subscrição cancelado.";
        return cancelSuccess;
    }

    public String getServiceMessage() {
        if(language.equalsIgnoreCase(spanish))
            serviceUnavailable ="Servicio no disponible.";
        else if(language.equalsIgnoreCase(portuguese))
            serviceUnavailable ="Serviço não disponível.";
        return serviceUnavailable;
    }

    public String getSubSuccessMessage() {
        if(language.equalsIgnoreCase(spanish))
            subSuccess ="Suscripción creada.";
        else if(language.equalsIgnoreCase(portuguese))
            subSuccess ="Subscrição criado.";
        return subSuccess;
    }

    /**
     * Returns the already-exists text held in existSub, translated only for Spanish and
     * Portuguese.
     */
    public String getPinSubscription() {
        if(language.equalsIgnoreCase(spanish))
            existSub ="La subscripción ya existe";
        else if(language.equalsIgnoreCase(portuguese))
            existSub ="A subscrição já existe";
        return existSub;
    }

}
