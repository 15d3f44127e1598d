// Stand-in for the StartApp SDK's ad preferences (not the real SDK).
package com.startapp.android.publish.adsCommon;

public class SDKAdPreferences {
    public enum Gender {
        MALE, FEMALE
    }

    private int age;
    private Gender gender;

    public SDKAdPreferences setAge(int age) {
        this.age = age;
        return this;
    }

    public SDKAdPreferences setGender(Gender gender) {
        this.gender = gender;
        return this;
    }
}
