/*
 * Holds the fields of one offline record, each behind a getter and setter. Every String setter
 * turns null into an empty string, so the getters never return a null String for a record built
 * here. Latitude and longitude are boxed and may be null.
 */
package com.ixrelia.mobile.Models;

import java.io.Serializable;

/**
 * One offline clock-in or clock-out record. OffLineScreen stores lists of these with Java
 * serialization, and Retrofit posts them as JSON. String fields start empty, never null, because
 * the validation calls isEmpty on them. Latitude and longitude stay null without a GPS fix.
 */
public class OfflineData implements Serializable {

    /**
     * A fixed value, so lists stored earlier can still be read after compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = 1L;

    private int action;
    /**
     * Java deserialization does not run these initialisers. A String field that is missing from
     * stored data comes back null, not "".
     */
    private String agencyId = "";
    private String email = "";
    private String caregiverTelephonyId = "";
    private String clientTelephonyId = "";
    private String dateTime = "";
    private String notes = "";
    /**
     * Boxed, so null can mean no position; 0.0 would be a real coordinate.
     */
    private Double latitude;
    private Double longitude;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId == null ? "" : agencyId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email == null ? "" : email;
    }

    public String getCaregiverTelephonyId() {
        return caregiverTelephonyId;
    }

    public void setCaregiverTelephonyId(String caregiverTelephonyId) {
        this.caregiverTelephonyId = caregiverTelephonyId == null ? "" : caregiverTelephonyId;
    }

    public String getClientTelephonyId() {
        return clientTelephonyId;
    }

    public void setClientTelephonyId(String clientTelephonyId) {
        this.clientTelephonyId = clientTelephonyId == null ? "" : clientTelephonyId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime == null ? "" : dateTime;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Writes the notes field that getNotes returns; null becomes "".
     */
    public void setNote(String notes) {
        this.notes = notes == null ? "" : notes;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
