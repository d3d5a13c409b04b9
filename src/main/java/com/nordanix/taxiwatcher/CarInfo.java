/*
 * Holds one vehicle as read from the server, with every value kept as a String, coordinates
 * included, so callers parse lat and lng themselves. CarsThread fills instances through the
 * no-argument constructor and setters, and CarsSpinnerAdapter reads them through the getters.
 * Nothing is validated here, and a field that is never set stays null.
 */
package com.nordanix.taxiwatcher;

public class CarInfo {

    private String interni_broj;
    /**
     * Kept as the text exactly as received; no range check is done here.
     */
    private String lat;
    private String lng;
    private String status;
    private String id_vozila;
    private String id_vozaca;
    /**
     * These three fields are set only through their setters; neither constructor assigns them.
     */
    private String ime_vozaca;
    private String prezime_vozaca;
    private String tip_vozila;
    private String marka_vozila;
    private String broj_stajalista;
    private String gradski_broj;
    private String registracija;

    public CarInfo () {

    }

    /**
     * Assigns ten of the thirteen fields. The argument order differs from the field order, with
     * id_vozaca last, so positional calls must follow this signature.
     */
    public CarInfo(String interni_broj, String lat, String lng, String status, String id_vozila, String marka_vozila, String broj_stajalista, String gradski_broj, String registracija, String id_vozaca) {
        this.interni_broj = interni_broj;
        this.lat = lat;
        this.lng = lng;
        this.status = status;
        this.id_vozila = id_vozila;
        this.marka_vozila= marka_vozila;
        this.broj_stajalista = broj_stajalista;
        this.gradski_broj = gradski_broj;
        this.registracija = registracija;
        this.id_vozaca = id_vozaca;
    }

    public String getId_vozila() {
        return id_vozila;
    }

    public void setId_vozila(String id_vozila) {
        this.id_vozila = id_vozila;
    }

    public String getInterni_broj() {
        return interni_broj;
    }

    public void setInterni_broj(String interni_broj) {
        this.interni_broj = interni_broj;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMarka_vozila() {
        return marka_vozila;
    }

    public void setMarka_vozila(String marka_vozila) {
        this.marka_vozila = marka_vozila;
    }

    public String getBroj_stajalista() {
        return broj_stajalista;
    }

    public void setBroj_stajalista(String broj_stajalista) {
        this.broj_stajalista = broj_stajalista;
    }

    public String getGradski_broj() {
        return gradski_broj;
    }

    public void setGradski_broj(String gradski_broj) {
        this.gradski_broj = gradski_broj;
    }

    public String getRegistracija() {
        return registracija;
    }

    public void setRegistracija(String registracija) {
        this.registracija = registracija;
    }

    public String getId_vozaca() {
        return id_vozaca;
    }

    public void setId_vozaca(String id_vozaca) {
        this.id_vozaca = id_vozaca;
    }

    /**
     * Accessors for the three extra fields use camel case rather than the underscore form of the
     * other getters, so callers must use these spellings.
     */
    public String getImeVozaca() {
        return ime_vozaca;
    }

    public void setImeVozaca(String ime_vozaca) {
        this.ime_vozaca = ime_vozaca;
    }

    public String getPrezimeVozaca() {
        return prezime_vozaca;
    }

    public void setPrezimeVozaca(String prezime_vozaca) {
        this.prezime_vozaca = prezime_vozaca;
    }

    public String getTipVozila() {
        return tip_vozila;
    }

    /**
     * Holds whatever CarsThread passes: the mapped text for a known type code, or an empty string.
     */
    public void setTipVozila(String tip_vozila) {
        this.tip_vozila = tip_vozila;
    }
}
