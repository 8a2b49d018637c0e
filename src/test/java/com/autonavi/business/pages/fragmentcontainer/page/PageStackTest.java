/*
 * Tests page stacking on the launcher's PageHostActivity. Pages started from the top page are
 * pushed, and the top page's view is the one the host shows. Starting a page with FLAG_BACK
 * returns to the existing page of that class and delivers the pending result to it. Back presses
 * then pop to the first page and finish the activity.
 */
package com.autonavi.business.pages.fragmentcontainer.page;

import android.app.Activity;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.PageHostActivity;
import com.autonavi.common.tool.CrashLogRecorder;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.minimap.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PageStackTest {

    /**
     * Records each result as "requestCode resultType k", so the test compares the whole list as
     * one string.
     */
    public static class RecordingPage extends Ajx3Page {
        public final List<String> results = new ArrayList<>();

        @Override
        protected void onResult(int requestCode, Page.ResultType resultType, PageBundle resultData) {
            results.add(requestCode + " " + resultType + " " + resultData.getString("k"));
        }
    }

    /**
     * A separate class, so FLAG_BACK can tell it apart from RecordingPage.
     */
    public static class OtherPage extends RecordingPage {
    }

    private static AbstractBasePage<?> top() {
        return (AbstractBasePage<?>) AMapPageUtil.getPageContext();
    }

    @Test
    public void launcherShowsFirstPageAndFlagsReturnToAPageWithTheResultAbove() {
        Activity host = Robolectric.buildActivity(PageHostActivity.class).setup().get();
        IPageContext first = AMapPageUtil.getPageContext();
        assertTrue(first instanceof Ajx3Page);
        first.startPage(RecordingPage.class, null);
        RecordingPage recording = (RecordingPage) top();
        // Request code 7 comes back with the result later; the stack is now first, recording,
        // other.
        recording.startPageForResult(OtherPage.class, null, 7);
        assertSame(top().findViewById(R.id.ajx3_url), host.findViewById(R.id.ajx3_url));
        // With no extra, LastPage has no parentheses part.
        assertEquals("OtherPage@" + OtherPage.class.hashCode(), CrashLogRecorder.getValues().get("LastPage"));

        AbstractBasePage<?> other = top();
        other.startPage(OtherPage.class, null);
        PageBundle result = new PageBundle();
        result.putString("k", "v");
        // The result is set on the first OtherPage, which started for result, not on the one just
        // pushed above it.
        other.setResult(Page.ResultType.OK, result);
        PageBundle flags = new PageBundle();
        flags.setFlags(PageBundle.FLAG_BACK, 3);
        // Returning to RecordingPage drops both OtherPage instances, leaves a stack of two and
        // delivers "7 OK v" to it.
        top().startPage(RecordingPage.class, flags);
        assertEquals(2, AMapPageUtil.getPagesStacks().size());
        assertSame(recording, top());
        assertEquals("[7 OK v]", recording.results.toString());
        assertSame(recording.findViewById(R.id.ajx3_url), host.findViewById(R.id.ajx3_url));
        assertTrue(CrashLogRecorder.getLogs().get(CrashLogRecorder.getLogs().size() - 1).endsWith("P-onStart: RecordingPage@" + RecordingPage.class.hashCode()));

        // The first back press pops to the first page; the second, with one page left, finishes
        // the activity.
        host.onBackPressed();
        assertSame(first, top());
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }
}
