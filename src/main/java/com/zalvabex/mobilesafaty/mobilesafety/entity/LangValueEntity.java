/*
 * Realm-persisted record pairing a language code with a localized message and a cost string;
 * SubscriptionEntity keeps a RealmList of these in its values field, so one subscription carries
 * its text per language.
 */
package com.zalvabex.mobilesafaty.mobilesafety.entity;

import io.realm.RealmObject;

public class LangValueEntity extends RealmObject {
    private String lang;    //language code, ru, en, ...
    private String value;   // localized message
    private String cost;    // cost

    public LangValueEntity() {
    }

    public String getLang() {
        return lang;
    }

    public void setLang(final String pLang) {
        lang = pLang;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String pValue) {
        value = pValue;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(final String pCost) {
        cost = pCost;
    }
}
