/*
 * Realm record describing one SIM slot: device and subscriber identifiers, SIM state, serial
 * number, operator details, phone number and an info string. The state is persisted as the int
 * simState and read and written as ESimState through its ordinal. getMarkedIMSI gives a masked
 * serial number for display, and getJson produces a JSON summary of the slot.
 */
package com.zalvabex.mobilesafaty.mobilesafety.entity;

import android.text.TextUtils;

import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.ESimState;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;

import org.json.JSONException;
import org.json.JSONObject;

public class SimData extends RealmObject {

    /**
     * Indexed so Realm queries that filter by slot number run faster.
     */
    @Index
    private int slot;
    private String imei;
    private String imsi;
    /**
     * Holds an ESimState ordinal; getState and setState convert through this field.
     */
    private int simState;
    private String simSerialNumber;
    private String simOperator;
    private String simOperatorName;
    private String simCountryIso;
    @Ignore
    private ESimState state;
    @Ignore
    private ESimState markedIMSI;
    private String msisdn;
    private String info;
    @Ignore
    private String json;

    public SimData() {
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int pSlot) {
        this.slot = pSlot;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String pImei) {
        this.imei = pImei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String pImsi) {
        this.imsi = pImsi;
    }

    public int getSimState() {
        return simState;
    }

    public void setSimState(int pSimState) {
        this.simState = pSimState;
    }

    public String getSimSerialNumber() {
        return simSerialNumber;
    }

    public void setSimSerialNumber(String pSimSerialNumber) {
        this.simSerialNumber = pSimSerialNumber;
    }

    public String getSimOperator() {
        return simOperator;
    }

    public void setSimOperator(String pSimOperator) {
        this.simOperator = pSimOperator;
    }

    public String getSimOperatorName() {
        return simOperatorName;
    }

    public void setSimOperatorName(String pSimOperatorName) {
        this.simOperatorName = pSimOperatorName;
    }

    public String getSimCountryIso() {
        return simCountryIso;
    }

    public void setSimCountryIso(String pSimCountryIso) {
        this.simCountryIso = pSimCountryIso;
    }

    public ESimState getState() {
        // Indexes values() by the stored int, so simState must be a valid ordinal, as setState
        // writes it. Reordering the ESimState constants would change the meaning of rows already
        // stored.
        return ESimState.values()[simState];
    }

    public void setState(ESimState pState) {
        this.simState = pState.ordinal();
    }

    public String getMarkedIMSI() {
        // Masks the SIM serial number, keeping only its last four characters. For example,
        // "8970123456789" gives "***-6789". A serial shorter than four characters, such as "12",
        // is kept whole ("***-12") because Math.max stops the start index at 0. A null or empty
        // serial gives "".
        return !TextUtils.isEmpty(simSerialNumber) ? "***-" + simSerialNumber.substring(Math.max(0, simSerialNumber.length() - 4)) : "";
    }

    public void setMarkedIMSI(ESimState pMarkedIMSI) {
        // do nothing
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String pMsisdn) {
        this.msisdn = pMsisdn;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String pInfo) {
        this.info = pInfo;
    }

    public String getJson() {
        String result;
        try {
            JSONObject jo = new JSONObject();
            jo.put("slot", slot);
            jo.put("state", simState);
            jo.put("serial", simSerialNumber);
            jo.put("imsi", imsi);
            jo.put("operator", simOperator);
            jo.put("operator_name", simOperatorName);
            // An empty or null msisdn is written as "unknown", so the key is always present.
            jo.put("msisdn", TextUtils.isEmpty(msisdn) ? "unknown" : msisdn);

            result = jo.toString();
        } catch (JSONException e) {
            // If building the object fails, the result is an empty JSON object, "{}", rather than
            // null.
            result = new JSONObject().toString();
        }

        return result;
    }

    public void setJson(String pJson) {
        this.json = pJson;
    }
}
