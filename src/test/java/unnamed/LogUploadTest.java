/*
 * Checks that LocationDispatcher's recorded events are uploaded to LogServer as signed batches.
 * Each test makes a fresh RSA key pair and puts the salt and public key in system properties. A
 * server started with the matching salt accepts the batch and the stored files are deleted. A
 * server with another salt rejects it, so the files stay, and the number of stored files is
 * capped, with the earliest removed first.
 */
package unnamed;

import android.util.Base64;

import com.autonavi.server.aos.serverkey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import servers.LogServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // One event is recorded next to the appInit event already stored, and both go up in a
        // single batch.
        LocationDispatcher.dispatch("sdk", "sdkSetOrderState", "{\"state\":1}");
        LocationDispatcher.upload();
        assertEquals(1, LogServer.BATCHES.size());
        assertTrue(LogServer.BATCHES.get(0).contains("\"code\":\"appInit\""));
        assertTrue(LogServer.BATCHES.get(0).contains("\"code\":\"sdkSetOrderState\""));
        // Once the batch is accepted, the stored log files are deleted.
        assertEquals(0, LocationDispatcher.logFiles().length);
    }

    @Test
    public void aBatchTheServerRejectsIsKept() throws Exception {
        // A server salt that differs from the client's makes the server reject the batch.
        LogServer.start("another salt", mKeys.getPrivate());
        LocationDispatcher.upload();
        assertEquals(0, LogServer.BATCHES.size());
        // The rejected file, which holds the appInit event, is kept.
        assertEquals(1, LocationDispatcher.logFiles().length);
    }

    @Test
    public void anEarlierRunsFilesGoFirstWhenThereAreTooMany() throws Exception {
        // The directory of the existing log file; files are named by their millisecond timestamp.
        File dir = LocationDispatcher.logFiles()[0].getParentFile();
        long hourAgo = System.currentTimeMillis() - 3600_000L;
        // Forty files from an hour ago, one millisecond apart, all older than this run's appInit
        // file.
        for (int i = 0; i < 40; i++) {
            Files.write(new File(dir, (hourAgo + i) + ".log").toPath(), "{}\n".getBytes());
        }
        LogServer.start("another salt", mKeys.getPrivate());
        LocationDispatcher.upload();
        long before = System.currentTimeMillis();
        // The 40 old files, the kept appInit file and this new one make 42. The cap of 40 removes
        // the two earliest, so this run's two files end up at indexes 38 and 39.
        LocationDispatcher.dispatch("sdk", "sdkSetOrderState", "{\"state\":1}");
        File[] files = LocationDispatcher.logFiles();
        assertEquals(40, files.length);
        assertFalse(new File(dir, hourAgo + ".log").exists());
        assertTrue(new String(Files.readAllBytes(files[38].toPath())).contains("\"code\":\"appInit\""));
        // The new file's name is the time at which it was written.
        long name = Long.parseLong(files[39].getName().replace(".log", ""));
        assertTrue(name >= before && name <= System.currentTimeMillis());
        assertTrue(new String(Files.readAllBytes(files[39].toPath())).contains("\"code\":\"sdkSetOrderState\""));
    }
}
