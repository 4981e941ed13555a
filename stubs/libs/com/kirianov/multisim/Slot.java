// Stand-in for the multisim library's Slot: the data read for one SIM slot by
// MultiSimTelephonyManager. Values the device does not give (or refuses to give) are null.
package com.kirianov.multisim;

import android.telephony.TelephonyManager;

public class Slot {

    int mSimState = TelephonyManager.SIM_STATE_UNKNOWN;
    String mSimOperator;
    String mSimOperatorName;
    String mSimSerialNumber;
    String mImsi;
    String mImei;
    String mSimCountryIso;
    String mNumber;

    Slot() {
    }

    /** A TelephonyManager.SIM_STATE_* value. */
    public int getSimState() {
        return mSimState;
    }

    /** MCC + MNC. */
    public String getSimOperator() {
        return mSimOperator;
    }

    public String getSimOperatorName() {
        return mSimOperatorName;
    }

    public String getSimSerialNumber() {
        return mSimSerialNumber;
    }

    public String getImsi() {
        return mImsi;
    }

    public String getImei() {
        return mImei;
    }

    public String getSimCountryIso() {
        return mSimCountryIso;
    }

    /** The line number (MSISDN). */
    public String getNumber() {
        return mNumber;
    }

    @Override
    public String toString() {
        return "Slot{simState=" + mSimState
                + ", simOperator=" + mSimOperator
                + ", simOperatorName=" + mSimOperatorName
                + ", simSerialNumber=" + mSimSerialNumber
                + ", imsi=" + mImsi
                + ", imei=" + mImei
                + ", simCountryIso=" + mSimCountryIso
                + ", number=" + mNumber + "}";
    }
}
