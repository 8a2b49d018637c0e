package unnamed;

import android.util.Base64;

import com.autonavi.server.aos.serverkey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import servers.LogServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private KeyPair mKeys;

    @Before
    public void keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        mKeys = generator.generateKeyPair();
        System.setProperty(serverkey.SALT_SETTING, "salt");
        System.setProperty(serverkey.PUBLIC_KEY_SETTING, Base64.encodeToString(mKeys.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    @Test
    public void recordedEventsAreUploadedSignedAndDeletedOnceStored() throws Exception {
        LogServer.start("salt", mKeys.getPrivate());
        LocationDispatcher.dispatch("sdk", "sdkSetOrderState", "{\"state\":1}");
        LocationDispatcher.upload();
        assertEquals(1, LogServer.BATCHES.size());
        assertTrue(LogServer.BATCHES.get(0).contains("\"code\":\"appInit\""));
        assertTrue(LogServer.BATCHES.get(0).contains("\"code\":\"sdkSetOrderState\""));
        assertEquals(0, LocationDispatcher.logFiles().length);
    }

    @Test
    public void aBatchTheServerRejectsIsKept() throws Exception {
        LogServer.start("another salt", mKeys.getPrivate());
        LocationDispatcher.upload();
        assertEquals(0, LogServer.BATCHES.size());
        assertEquals(1, LocationDispatcher.logFiles().length);
    }
}
