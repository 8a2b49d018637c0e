/*
 * Checks that PushDeviceIdUploader binds the push device id on the test account server. A fresh
 * RSA key pair is split between the two sides: the client reads the salt and public key from
 * system properties, and the server gets the salt and private key. The test then polls the
 * server's bindings until the upload arrives.
 */
package com.autonavi.services.account.network;

import android.util.Base64;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.autonavi.foundation.network3.NetworkParam;
import com.autonavi.server.aos.serverkey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Map;

import servers.AccountServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PushDeviceIdUploaderTest {

    @Test
    public void theDeviceIdIsBoundOnTheAccountServerWithAValidSign() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // The salt matches the one AccountServer is started with, so the request's sign is
        // accepted.
        System.setProperty(serverkey.SALT_SETTING, "salt");
        System.setProperty(serverkey.PUBLIC_KEY_SETTING, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        AccountServer.start("salt", keys.getPrivate());

        PushDeviceIdUploader.upload();
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        // Waits up to 100 times 50 ms. If the binding is still missing, binding is null and the
        // assertions below fail with a NullPointerException.
        for (int i = 0; i < 100 && !AccountServer.BINDINGS.containsKey(deviceId); i++) {
            Thread.sleep(50);
        }
        Map<String, String> binding = AccountServer.BINDINGS.get(deviceId);
        assertEquals("ANDROID", binding.get("deviceType"));
        assertEquals(NetworkParam.getDiu(), binding.get("diu"));
    }
}
