/*
 * Base presenter holding a session helper and a position index, which reads -1 until setIndex
 * assigns one.
 */
package com.briritor.x9.presenter;

import com.briritor.kernel.base.BasePresenter;
import com.briritor.kernel.helper.SessionHelper;

public abstract class IndexedPresenter extends BasePresenter {
    SessionHelper sessionHelper = new SessionHelper();
    private int index = -1;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
