/*
 * Base for setting pages. It routes BaseFragment's hooks to getLayoutId, initViews, initListeners
 * and bindListeners, and keeps one root view across view recreation. It also keeps the fragment
 * registered with SessionManager from onCreate to onDestroy. Subclasses override the hooks and
 * only the session callbacks they need.
 */
package com.briritor.x9.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.kernel.base.BaseFragment;
import com.briritor.kernel.callback.SessionListener;
import com.briritor.kernel.dispatch.SessionManager;

public abstract class BaseViewFragment extends BaseFragment implements SessionListener {
    private View rootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void afterInit() {

    }

    /**
     * The hooks every subclass overrides; the base fragment's own hooks call them in this order:
     * layout, views, then listeners.
     */
    @Override
    public int getLayoutResId() {
        return getLayoutId();
    }

    @Override
    protected void initView(View view) {
        initViews(view);
    }

    @Override
    protected void initData() {
        // Listeners are created before they are bound; the subclasses here also use bindListeners
        // to push current values into the views found by initViews.
        initListeners();
        bindListeners();
    }

    /**
     * Subclasses override this; the default 0 names no layout.
     */
    protected int getLayoutId() {
        return 0;
    }

    protected void initViews(View view) {
    }

    protected void initListeners() {
    }

    protected void bindListeners() {
    }

    /**
     * Null until the first onCreateView.
     */
    @Override
    public View getContentView() {
        return rootView;
    }

    // The root view is created once and reused on later onCreateView calls.
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    /**
     * Empty defaults; subclasses override only the session events they handle.
     */
    @Override
    public void onSessionClosed() {
    }

    @Override
    public void onSessionReady() {
    }

    @Override
    public void onSessionStart(String bindID) {

    }

    @Override
    public void onSessionRemove(String uID) {
    }

    @Override
    public void onSessionError(String sessionId) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts for the whole fragment lifetime, not just while a view exists, so
        // subclasses check their views for null in the callbacks.
        SessionManager.getInstance().addSessionListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SessionManager.getInstance().removeSessionListener(this);
    }
}
