package com.autonavi.server.aos;

/**
 * The keys for signing cloud-log uploads. None is built in: they are read from the system
 * properties "alc.sign.salt" and "alc.rsa.public.key" (Base64 X.509), which the party that
 * runs the app sets.
 */
public class serverkey {
    public static final String SALT_SETTING = "alc.sign.salt";
    public static final String PUBLIC_KEY_SETTING = "alc.rsa.public.key";

    public static String getAlcSignSalt() {
        return System.getProperty(SALT_SETTING, "");
    }

    public static String getAlcRSAPublicKey() {
        return System.getProperty(PUBLIC_KEY_SETTING, "");
    }
}
