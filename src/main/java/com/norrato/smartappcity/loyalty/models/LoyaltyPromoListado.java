/*
 * Holds one row of a promotions list: promotion and business names plus scan count, amount, points
 * and tickets, all as strings.
 */
package com.norrato.smartappcity.loyalty.models;

public class LoyaltyPromoListado {

    public String id_promo;
    public String nombre_promo;
    public String nombre_comercio;
    public String num_scans;
    public String importe;
    public String puntos;
    public String tickets;

    /**
     * Starts true and is not touched by the constructor, so a row is only inactive once code sets
     * this to false.
     */
    public boolean estaActiva = true;

    public LoyaltyPromoListado(String id_promo, String nombre_promo, String nombre_comercio, String num_scans, String importe, String puntos, String tickets) {
        this.id_promo = id_promo;
        this.nombre_promo = nombre_promo;
        this.nombre_comercio = nombre_comercio;
        this.num_scans = num_scans;
        this.importe = importe;
        this.puntos = puntos;
        this.tickets = tickets;
    }
}
