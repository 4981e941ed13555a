/*
 * Holds a user's profile and converts it to and from the JSON exchanged with the server. The
 * JSONObject constructor reads every key with optString and a "" default, so a missing key becomes
 * an empty string rather than null. toJSON writes the same keys back. clone builds a new instance
 * through the setters.
 */
package com.zalvabex.mobilesafaty.mobilesafety.entity;

import android.text.TextUtils;

import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON keys differ from field names: phone is login, name is first_name, surname is last_name.
 */
public class ProfileData implements Serializable {
    /**
     * Log tag used when toJSON fails.
     */
    private static final String TAG = ProfileData.class.getSimpleName();

    private String phone;
    private String email;
    private String additional_phone;
    private String name;
    private String surname;
    private String password;
    private String sticker;


    public ProfileData() {

    }

    /**
     * pJSONObject must not be null; values that are present but not strings are converted to their
     * text form by optString.
     */
    public ProfileData(JSONObject pJSONObject) {
        setPhone(pJSONObject.optString("login", ""));
        setPassword(pJSONObject.optString("password", ""));
        setName(pJSONObject.optString("first_name", ""));
        setSurname(pJSONObject.optString("last_name", ""));
        setEmail(pJSONObject.optString("email", ""));
        setSticker(pJSONObject.optString("sticker", ""));
        setAdditional_phone(pJSONObject.optString("additional_phone", ""));
    }

    public String getName() {
        return name;
    }

    public void setName(String pName) {
        this.name = pName;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String pSurname) {
        this.surname = pSurname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String pPhone) {
        this.phone = pPhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String pEmail) {
        this.email = pEmail;
    }

    public String getAdditional_phone() {
        return additional_phone;
    }

    public void setAdditional_phone(String pAdditional_phone) {
        this.additional_phone = pAdditional_phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String pPassword) {
        this.password = pPassword;
    }

    public String getSticker() {
        return sticker;
    }

    public void setSticker(String pSticker) {
        this.sticker = pSticker;
    }

    /**
     * Profile to JSON
     *
     * @return json, or null on error
     */
    public JSONObject toJSON() {
        // org.json's put with a null value removes the key, so a field that is null here (as after
        // the no-argument constructor) is left out of the result. sticker is the exception.
        JSONObject jo = new JSONObject();
        try {
            jo.put("login", phone);
            jo.put("password", password);
            jo.put("first_name", name);
            jo.put("last_name", surname);
            jo.put("email", email);
            jo.put("additional_phone", additional_phone);
            // "sticker" is always present, sent as "" when the sticker is null or empty.
            jo.put("sticker", TextUtils.isEmpty(sticker) ? "" : sticker);
        } catch (JSONException pE) {
            // On failure the error is logged and null is returned rather than a partly filled
            // object, so callers must check for null.
            log.et(TAG, pE);
            return null;
        }

        return jo;
    }

    @Override
    public ProfileData clone() {
        // The copy is built by hand instead of through Object.clone, so the class does not need
        // Cloneable.
        ProfileData data = new ProfileData();

        data.setPhone(getPhone());
        data.setAdditional_phone(getAdditional_phone());
        data.setEmail(getEmail());
        data.setName(getName());
        data.setSticker(getSticker());
        data.setSurname(getSurname());

        return data;
    }
}
