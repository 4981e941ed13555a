/*
 * Realm record for a subscription: its id, active flag, short number, activation code,
 * per-language texts with cost, and five booleans that each allow one device feature. getFlags
 * folds those booleans into one bit mask, so the whole feature set travels as a single number. The
 * mask is computed from the persisted booleans and is not itself stored.
 */
package com.zalvabex.mobilesafaty.mobilesafety.entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class SubscriptionEntity extends RealmObject {

    /**
     * Realm primary key; storing another subscription with the same id targets the same row.
     */
    @PrimaryKey
    private long id;
    private boolean isActive;
    private String shortNumber; // short number
    private String activationCode;
    /**
     * One LangValueEntity per language, each holding a localized message and a cost for this
     * subscription.
     */
    private RealmList<LangValueEntity> values;
    private boolean allowEsticker;  // e-sticker
    private boolean allowDeviceLock;  // lock device
    private boolean allowDeviceScreenshot;  // make screenshot
    private boolean allowDeviceLocation;  // update device location
    private boolean allowDeviceIpAddress;  // read active device ip address
    /**
     * Not persisted. setFlags only writes this field, and each getFlags call replaces it with a
     * value rebuilt from the five booleans.
     */
    @Ignore
    private long flags;

    public SubscriptionEntity() {
    }

    public long getId() {
        return id;
    }

    public void setId(final long pId) {
        id = pId;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(final boolean pActive) {
        isActive = pActive;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    public void setShortNumber(final String pShortNumber) {
        shortNumber = pShortNumber;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(final String pActivationCode) {
        activationCode = pActivationCode;
    }

    public RealmList<LangValueEntity> getValues() {
        return values;
    }

    public void setValues(final RealmList<LangValueEntity> pValues) {
        values = pValues;
    }

    public boolean isAllowEsticker() {
        return allowEsticker;
    }

    public void setAllowEsticker(boolean pAllowEsticker) {
        this.allowEsticker = pAllowEsticker;
    }

    public boolean isAllowDeviceLock() {
        return allowDeviceLock;
    }

    public void setAllowDeviceLock(boolean pAllowDeviceLock) {
        this.allowDeviceLock = pAllowDeviceLock;
    }

    public boolean isAllowDeviceScreenshot() {
        return allowDeviceScreenshot;
    }

    public void setAllowDeviceScreenshot(final boolean pAllowDeviceScreenshot) {
        this.allowDeviceScreenshot = pAllowDeviceScreenshot;
    }

    public boolean isAllowDeviceLocation() {
        return allowDeviceLocation;
    }

    public void setAllowDeviceLocation(final boolean pAllowDeviceLocation) {
        this.allowDeviceLocation = pAllowDeviceLocation;
    }

    public boolean isAllowDeviceIpAddress() {
        return allowDeviceIpAddress;
    }

    public void setAllowDeviceIpAddress(boolean pAllowDeviceIpAddress) {
        this.allowDeviceIpAddress = pAllowDeviceIpAddress;
    }

    // bit mask of the allowed features
    public long getFlags() {
        // Each feature owns its own bit, so adding the values works like a bitwise OR. For
        // example, allowing only the e-sticker and location gives 1 + 8 = 9, and allowing all five
        // gives 31.
        flags = 0;
        flags += allowEsticker ? 1L : 0;
        flags += allowDeviceLock ? 2L : 0;
        flags += allowDeviceScreenshot ? 4L : 0;
        flags += allowDeviceLocation ? 8L : 0;
        flags += allowDeviceIpAddress ? 16L : 0;

        return flags;
    }

    public void setFlags(final long pFlags) {
        flags = pFlags;
    }
}
