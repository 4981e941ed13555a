package com.zalvabex.mobilesafaty.mobilesafety.notify;

import com.zalvabex.mobilesafaty.mobilesafety.entity.ProfileData;

/**
 * A profile the server gave back, and whether it came from the SMS sign-in and the account exists.
 */
public class ProfileDataEvent {
    private final ProfileData mProfileData;
    private final boolean mFromSignIn;
    private final boolean mExists;

    public ProfileDataEvent(ProfileData pProfileData, boolean pFromSignIn, boolean pExists) {
        mProfileData = pProfileData;
        mFromSignIn = pFromSignIn;
        mExists = pExists;
    }

    public ProfileData getProfileData() {
        return mProfileData;
    }

    public boolean isFromSignIn() {
        return mFromSignIn;
    }

    public boolean isExists() {
        return mExists;
    }
}
