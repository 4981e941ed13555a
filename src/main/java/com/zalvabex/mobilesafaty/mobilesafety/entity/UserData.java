/*
 * An immutable value holding the registration form's fields. The prefill constructor gathers
 * values from ProfileData and Settings. The full constructor turns nulls into empty strings and
 * takes the language from the device locale. toJSON maps the fields onto the server's keys.
 */
package com.zalvabex.mobilesafaty.mobilesafety.entity;

import android.content.Context;

import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.ERegistrationState;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the registration form holds and sends to the server's "register".
 */
public class UserData {
    private static final String TAG = UserData.class.getSimpleName();

    private final String name;
    private final String surname;
    private final String phone;
    private final String additioanl_phone;
    private final String email;
    private final long dev_lic_type;    // chosen subscription id, -1 for none
    private final String sticker;
    private final boolean registered;
    /**
     * Language code of the context's locale at construction time, such as "en".
     */
    private final String lang;

    /**
     * Prefill of the form: the profile's fields when there is one, the stored phone number.
     */
    public UserData(Context pContext, ERegistrationState pRegistrationState, ProfileData pProfileData) {
        // A null profile gives empty strings for the profile fields, while phone and license type
        // come from Settings either way. registered is true only for REGISTRED.
        this(pProfileData == null ? "" : pProfileData.getName(),
                pProfileData == null ? "" : pProfileData.getSurname(),
                Settings.get().getPhoneNumber(),
                pProfileData == null ? "" : pProfileData.getAdditional_phone(),
                pProfileData == null ? "" : pProfileData.getEmail(),
                Settings.get().getLicenseType(),
                pProfileData == null ? "" : pProfileData.getSticker(),
                ERegistrationState.REGISTRED == pRegistrationState,
                pContext);
    }

    public UserData(String pName, String pSurname, String pPhone, String pAdditionalPhone, String pEmail,
                    long pDevLicType, String pSticker, boolean pRegistered, Context pContext) {
        // Because nn leaves no string field null, toJSON writes "" for each. JSONObject.put with a
        // null value would remove the key instead.
        name = nn(pName);
        surname = nn(pSurname);
        phone = nn(pPhone);
        additioanl_phone = nn(pAdditionalPhone);
        email = nn(pEmail);
        dev_lic_type = pDevLicType;
        sticker = nn(pSticker);
        registered = pRegistered;
        lang = pContext.getResources().getConfiguration().locale.getLanguage();
    }

    private static String nn(String pString) {
        return pString == null ? "" : pString;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getPhone() {
        return phone;
    }

    public String getAdditioanl_phone() {
        return additioanl_phone;
    }

    public String getEmail() {
        return email;
    }

    public long getDev_lic_type() {
        return dev_lic_type;
    }

    /**
     * Keys as the server reads them, like ProfileData's: login is the phone
     *
     * @return json, or null on error
     */
    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("first_name", name);
            jo.put("last_name", surname);
            jo.put("login", phone);
            jo.put("additional_phone", additioanl_phone);
            jo.put("email", email);
            jo.put("dev_lic_type", dev_lic_type);
            jo.put("sticker", sticker);
            jo.put("registered", registered);
            jo.put("lang", lang);
        } catch (JSONException pE) {
            log.et(TAG, pE);
            return null;
        }
        return jo;
    }
}
