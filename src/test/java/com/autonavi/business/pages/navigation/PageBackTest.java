/*
 * Checks the page-back service against a real page stack built under Robolectric. Setup opens a
 * host activity, then two recording pages, then an Ajx3Page opened by scheme. Each test asks the
 * service to go back to, or just below, the page that a scheme list names. Native schemes are
 * compared by PageBackNativeEqual. Ajx schemes, which start with PageBackScheme.AJX_SCHEME_HEAD,
 * are compared by PageBackAjx3Equal on their path and pageid keys. A result, when one is passed,
 * arrives in the RecordingPage the stack lands on, and the andStart variants then open a further
 * scheme.
 */
package com.autonavi.business.pages.navigation;

import android.content.Intent;
import android.net.Uri;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.DoNotUseTool;
import com.autonavi.business.pages.fragmentcontainer.page.PageStackTest.RecordingPage;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.framework.PageHostActivity;
import com.autonavi.foundation.common.AMapServiceManager;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PageBackTest {
    private static final String CAR = "path://amap_lifeservice/src/car_owner/CarSelectViewController.page.js";

    /**
     * Both fields are read once at construction. The stack list reflects every later push and pop,
     * so its size after each back call shows how many pages were removed.
     */
    private final IPageBack pageBack = AMapServiceManager.getService(IPageBack.class);
    private final List<IPageController> stack = AMapPageUtil.getPagesStacks();
    private RecordingPage pageA;
    private RecordingPage pageB;
    private IPageContext top;

    private static PageBundle bundle(String key, String value) {
        PageBundle bundle = new PageBundle();
        bundle.putString(key, value);
        return bundle;
    }

    /**
     * Prefixes a query with the ajx scheme head: ajx("pageid=A") is the scheme that
     * PageBackAjx3Equal matches against the page whose pageid is A.
     */
    private static String ajx(String query) {
        return PageBackScheme.AJX_SCHEME_HEAD + query;
    }

    // The stack: [first Ajx3Page, A (path a, pageid A), B (the car-select path, started for result 5),
    // Ajx3Page C opened by scheme]
    @Before
    public void openPages() {
        Robolectric.buildActivity(PageHostActivity.class).setup();
        PageBundle a = bundle("url", "path://a.page.js");
        a.putString("pageid", "A");
        AMapPageUtil.getPageContext().startPage(RecordingPage.class, a);
        pageA = (RecordingPage) AMapPageUtil.getPageContext();
        // B is started for result with request code 5, and that is the code A's result list shows
        // when the stack returns to A.
        pageA.startPageForResult(RecordingPage.class, bundle("url", CAR), 5);
        pageB = (RecordingPage) AMapPageUtil.getPageContext();
        DoNotUseTool.startScheme(new Intent().setData(Uri.parse(ajx("path=path%3A%2F%2Fc.page.js&pageid=C&data=d"))));
        top = AMapPageUtil.getPageContext();
        assertEquals("path://c.page.js", ((Ajx3Page) top).getAjx3Url());
    }

    @Test
    public void backReturnsToTheCallerPageWithTheResult() {
        // The second scheme names A's path, so C and B are popped and A receives the OK result
        // with bundle k=v under request code 5.
        assertTrue(pageBack.back(Arrays.asList("", ajx("path=path%3A%2F%2Fa.page.js")), top, Page.ResultType.OK, bundle("k", "v")));
        // Two pages remain: the first Ajx3Page and A.
        assertEquals(2, stack.size());
        assertSame(pageA, AMapPageUtil.getPageContext());
        assertEquals("[5 OK v]", pageA.results.toString());
    }

    @Test
    public void nativeSchemesAreMappedOrLookedUpInTheManifest() {
        // CAR_SELECT resolves to B's car-select page, so only C is popped.
        assertTrue(pageBack.back(Arrays.asList(PageBackScheme.CAR_SELECT), top));
        assertSame(pageB, AMapPageUtil.getPageContext());
        // a native scheme matches the topmost page of the class the manifest gives: not a subclass
        assertFalse(pageBack.back(Arrays.asList(PageBackScheme.QR_SCAN), pageB));
        // From B this scheme reaches the first Ajx3Page, the only Ajx3Page left below B, which
        // leaves a one-page stack.
        assertTrue(pageBack.back(Arrays.asList("xkxyyd://ajx"), pageB));
        assertEquals(1, stack.size());
    }

    @Test
    public void ajxSchemesMatchOnPathAndPageId() {
        PageBackAjx3Equal equal = new PageBackAjx3Equal();
        // A path key alone matches A, and a pageid key alone also matches.
        assertTrue(equal.isEqual(ajx("path=path%3A%2F%2Fa.page.js"), pageA));
        assertTrue(equal.isEqual(ajx("pageid=A"), pageA));
        // A query with pageid=B before pageid=A still matches A.
        assertTrue(equal.isEqual(ajx("pageid=B&path=path%3A%2F%2Fa.page.js&pageid=A"), pageA));
        // When both keys are present, both must agree: A's path with pageid C fails.
        assertFalse(equal.isEqual(ajx("path=path%3A%2F%2Fa.page.js&pageid=C"), pageA));
        assertFalse(equal.isEqual(ajx("path=path%3A%2F%2Fa.page.js"), pageB));
        // A query with neither a path nor a pageid key matches no page.
        assertFalse(equal.isEqual(ajx("data=x"), pageA));
        // The native check on this scheme fails on A, a RecordingPage, and passes on the Ajx3Page
        // C even with an added query.
        assertFalse(new PageBackNativeEqual().isEqual("xkxyyd://ajx", pageA));
        assertTrue(new PageBackNativeEqual().isEqual("xkxyyd://ajx?x=1", top));
    }

    @Test
    public void backBeforeLandsBelowTheMatchWhichHandsOnTheResult() {
        // The scheme matches C, the top page itself, so the stack lands on B below it. C was not
        // started for result, so B receives request code -1 with CANCEL and w.
        assertTrue(pageBack.backBefore(Arrays.asList(ajx("pageid=C")), top, Page.ResultType.CANCEL, bundle("k", "w")));
        assertSame(pageB, AMapPageUtil.getPageContext());
        assertEquals("[-1 CANCEL w]", pageB.results.toString());
        // From B, the encoded car path matches B itself and the stack lands on A. This overload
        // passes no result, so A's list stays empty.
        assertTrue(pageBack.backBefore(Arrays.asList(ajx("path=" + Uri.encode(CAR))), pageB));
        assertSame(pageA, AMapPageUtil.getPageContext());
        assertEquals("[]", pageA.results.toString());
        // the first page matches, but no page lies below it
        assertFalse(pageBack.backBefore(Arrays.asList("xkxyyd://ajx"), pageA));
        // The failed call popped nothing, leaving the first Ajx3Page and A.
        assertEquals(2, stack.size());
    }

    @Test
    public void andStartOpensTheSchemeUnlessItIsThePageReturnedTo() {
        // a native match opens the scheme through DoNotUseTool, on the page below the top Ajx3Page
        assertTrue(pageBack.backBeforeAndStart(Arrays.asList("xkxyyd://ajx"), top, null, null, ajx("path=e")));
        // Only C was popped and a new Ajx3Page for path e was pushed, giving: first page, A, B,
        // then the new page at index 3.
        assertEquals(4, stack.size());
        assertSame(pageB, stack.get(2));
        assertEquals("e", ((Ajx3Page) AMapPageUtil.getPageContext()).getAjx3Url());
        // The stack lands on A, dropping B and the page for e, then opens d on top, giving: first
        // page, A, d.
        assertTrue(pageBack.backAndStart(Arrays.asList(ajx("pageid=A")), AMapPageUtil.getPageContext(), null, null, ajx("path=path%3A%2F%2Fd.page.js&data=x")));
        assertEquals(3, stack.size());
        assertEquals("path://d.page.js", ((Ajx3Page) AMapPageUtil.getPageContext()).getAjx3Url());
        // The scheme to open is A's own path, the page just returned to, so no new page is pushed
        // and A stays current.
        assertTrue(pageBack.backAndStart(Arrays.asList(ajx("path=path%3A%2F%2Fa.page.js")), AMapPageUtil.getPageContext(), null, null, ajx("path=path%3A%2F%2Fa.page.js")));
        assertSame(pageA, AMapPageUtil.getPageContext());
    }
}
