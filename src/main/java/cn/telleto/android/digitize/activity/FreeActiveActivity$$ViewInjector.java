/*
 * ButterKnife injector that binds the view R.id.webview_free_active to FreeActiveActivity.mWebView
 * and sets it to null on reset. The untyped inject and reset cast the target and pass it to the
 * typed versions.
 */
package cn.telleto.android.digitize.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;

public class FreeActiveActivity$$ViewInjector implements Injector {

    @Override
    public void inject(Finder finder, Object target, Object source) {
        inject(finder, (FreeActiveActivity) target, source);
    }

    @Override
    public void reset(Object target) {
        reset((FreeActiveActivity) target);
    }

    public void inject(Finder finder, FreeActiveActivity target, Object source) {
        View view;
        // findRequiredView fails with the given field description when the layout lacks this view.
        view = finder.findRequiredView(source, R.id.webview_free_active, "field 'mWebView'");
        target.mWebView = finder.castView(view, R.id.webview_free_active, "field 'mWebView'");
    }

    public void reset(FreeActiveActivity target) {
        target.mWebView = null;
    }

}
