/*
 * Holds one commerce's id, public name, image and address as public mutable strings.
 */
package com.norrato.smartappcity.scancommerces.models;

public class Comercio {

    public String id, nombre_publico, imagen, domicilio;

    /**
     * imagen comes before domicilio, and both are Strings, so callers that swap them still
     * compile.
     */
    public Comercio(String id, String nombre_publico, String imagen, String domicilio) {
        this.id = id;
        this.nombre_publico = nombre_publico;
        this.domicilio = domicilio;
        this.imagen = imagen;
    }
}
