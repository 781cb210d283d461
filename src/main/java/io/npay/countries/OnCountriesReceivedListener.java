package io.npay.countries;

import java.util.ArrayList;

/**
 * Implementations must handle null (empty or unreadable response) and an empty list (non-200 code).
 */
public interface OnCountriesReceivedListener {
    /**
     * <span class="en">The callback function, called when the request has finished and
     * the response has been parsed. The parameter is an array list of available countries
     * where each NPayCountry has dialing code for a country and a list of carriers,
     * or null when the response was empty</span>
     * <span class="es">el listener, llamado cuando la petición se ha realizado y la
     * respuesta ha sido analizada. El parámetro es una lista de paises disponibles donde cada objeto NPayCountry
     *  representa un país con un código de marcación correspondiente y la lista de carrier,
     *  o null si la respuesta estaba vacía</span>
     * @param countries
     */
    public void onCountriesDataReceive(ArrayList<NPayCountry> countries);
}
