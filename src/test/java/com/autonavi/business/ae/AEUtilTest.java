/*
 * Checks that AEUtil.getVersionInfo starts with the SCTX line, whose value comes from
 * ResultMessages, followed by the Map and Navi lines, and then lists the three ajx lines.
 */
package com.autonavi.business.ae;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ResultMessages;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AEUtilTest {

    @Test
    public void versionInfoNamesTheSdksAndTheJsRuntime() {
        String info = AEUtil.getVersionInfo();
        assertTrue(info, info.startsWith("SCTX: " + ResultMessages.getSctxVersion() + "\nMap: stand-in\nNavi: stand-in\n"));
        assertTrue(info, info.contains("\najx引擎版本号: stand-in\najx aar版本号: 10.10.208.24.5\najx MagicMirror版本号: stand-in"));
    }
}
