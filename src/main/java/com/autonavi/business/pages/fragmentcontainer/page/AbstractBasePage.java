package com.autonavi.business.pages.fragmentcontainer.page;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.lifehook.GlobalLifeCycleManager;
import com.autonavi.business.pages.mvp.MvpHost;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import java.util.ArrayList;

/**
 * A page: it lives on the page stack (AMapPageUtil) and shows its content in the host activity
 * while it is on top. When it closes, the result it set goes to the page below it.
 */
public abstract class AbstractBasePage<P> implements IPage, IPageContext, IPageController, MvpHost {
    private Activity mActivity;
    private PageBundle mArguments;
    private int mRequestCode;
    private View mContentView;
    private Page.ResultType mResultType;
    private PageBundle mResultData;
    protected P mPresenter;

    public void onCreate(Context context) {
        mPresenter = createPresenter();
    }

    protected abstract P createPresenter();

    /**
     * A result that reaches this page from the page above it, which was started with requestCode.
     */
    protected void onResult(int requestCode, Page.ResultType resultType, PageBundle resultData) {
    }

    /**
     * The page has been taken off the stack.
     */
    protected void onDestroy() {
    }

    protected void onHardwareBack() {
        finish();
    }

    public void setContentView(int layoutResId) {
        mContentView = LayoutInflater.from(mActivity).inflate(layoutResId, null);
    }

    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    public Context getContext() {
        return mActivity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public PageBundle getArguments() {
        return mArguments;
    }

    public String getString(int resId) {
        return mActivity.getString(resId);
    }

    public void finish() {
        close(this);
    }

    @Override
    public void startPage(Class<?> pageClass, PageBundle bundle) {
        open(mActivity, pageClass, bundle, -1);
    }

    @Override
    public void startPageForResult(Class<?> pageClass, PageBundle bundle, int requestCode) {
        open(mActivity, pageClass, bundle, requestCode);
    }

    @Override
    public void setResult(Page.ResultType resultType, PageBundle resultData) {
        mResultType = resultType;
        mResultData = resultData;
    }

    @Override
    public IPageContext getPageContext() {
        return this;
    }

    /**
     * Opens a page of pageClass on top of the stack, shown in the host activity. With the flag
     * PageBundle.FLAG_BACK it returns instead to the page of pageClass that lies the bundle's count
     * of pages down from the top, closing the pages above it.
     */
    public static void open(Activity host, Class<?> pageClass, PageBundle bundle, int requestCode) {
        ArrayList<IPageController> stack = AMapPageUtil.getPagesStacks();
        if (bundle != null && (bundle.getFlags() & PageBundle.FLAG_BACK) != 0) {
            int landing = stack.size() - bundle.getCount();
            if (landing >= 0 && landing < stack.size() && stack.get(landing).getClass() == pageClass) {
                if (landing < stack.size() - 1) {
                    GlobalLifeCycleManager.dispatchPageStopped(stack.get(stack.size() - 1).getClass(), "");
                    while (stack.size() > landing + 1) {
                        remove((AbstractBasePage<?>) stack.get(stack.size() - 1));
                    }
                    show((AbstractBasePage<?>) stack.get(landing));
                }
                return;
            }
        }
        AbstractBasePage<?> page;
        try {
            page = (AbstractBasePage<?>) pageClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("not a page: " + pageClass, e);
        }
        page.mActivity = host;
        page.mArguments = bundle != null ? bundle : new PageBundle();
        page.mRequestCode = requestCode;
        if (!stack.isEmpty()) {
            GlobalLifeCycleManager.dispatchPageStopped(stack.get(stack.size() - 1).getClass(), "");
        }
        stack.add(page);
        page.onCreate(host);
        show(page);
    }

    /**
     * Hands a back press to the page on top; false when no page is open.
     */
    public static boolean onBackPressed() {
        AbstractBasePage<?> top = (AbstractBasePage<?>) AMapPageUtil.getPageContext();
        if (top == null) {
            return false;
        }
        top.onHardwareBack();
        return true;
    }

    /**
     * Closes a page; when it was on top, the page below shows, or the host closes with the last page.
     */
    private static void close(AbstractBasePage<?> page) {
        boolean onTop = AMapPageUtil.getPageContext() == page;
        if (onTop) {
            GlobalLifeCycleManager.dispatchPageStopped(page.getClass(), "");
        }
        remove(page);
        AbstractBasePage<?> top = (AbstractBasePage<?>) AMapPageUtil.getPageContext();
        if (onTop && top != null) {
            show(top);
        } else if (onTop) {
            page.mActivity.finish();
        }
    }

    /**
     * Takes a page off the stack and hands the result it set to the page below it.
     */
    private static void remove(AbstractBasePage<?> page) {
        ArrayList<IPageController> stack = AMapPageUtil.getPagesStacks();
        int index = stack.indexOf(page);
        if (index < 0) {
            return;
        }
        stack.remove(index);
        page.onDestroy();
        if (index > 0 && page.mResultType != null) {
            ((AbstractBasePage<?>) stack.get(index - 1)).onResult(page.mRequestCode, page.mResultType, page.mResultData);
        }
    }

    private static void show(AbstractBasePage<?> page) {
        page.mActivity.setContentView(page.mContentView != null ? page.mContentView : new View(page.mActivity));
        GlobalLifeCycleManager.dispatchPageStarted(page.getClass(), "");
    }
}
