package com.norrato.smartappcity.iluminacion_inteligente.model;

/**
 * One group of street lights in the illumination series: its intensity and current as given by
 * the server, and whether it is on (an intensity of "-1" means off).
 */
public class Luminaria {

    public String id;
    public String name;
    public String intensidad;
    public String corriente;
    public boolean isOn;
    public String date;

    public Luminaria(String id, String name, String intensidad, String corriente, boolean isOn, String date) {
        this.id = id;
        this.name = name;
        this.intensidad = intensidad;
        this.corriente = corriente;
        this.isOn = isOn;
        this.date = date;
    }

    public String getIntensidad() {
        return intensidad;
    }

    public String getCorriente() {
        return corriente;
    }
}
