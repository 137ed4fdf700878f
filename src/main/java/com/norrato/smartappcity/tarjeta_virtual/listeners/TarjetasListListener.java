/*
 * Callback contract whose three methods each hand the implementer a numero string.
 */
package com.norrato.smartappcity.tarjeta_virtual.listeners;

public interface TarjetasListListener {
    void addFavorite(String numero);
    void clickTarjeta(String numero);
    void desvincularTarjeta(String numero);
}
