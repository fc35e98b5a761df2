package com.pritelor.core.presenter;

import androidx.annotation.Nullable;

import com.pritelor.core.contract.BaseContract;

/**
 * Presenter of a view: it holds the view while attached and calls it only then.
 *
 * @param <V> the type of view
 */
public abstract class BasePresenter<V extends BaseContract> {

    @Nullable
    private V view;

    /**
     * Attaches the view; it replaces any view attached before.
     */
    public void attachView(V view) {
        this.view = view;
    }

    /**
     * Detaches the view, after which the presenter no longer calls it.
     */
    public void detachView() {
        this.view = null;
    }

    /**
     * Lets the presenter go for good; the view is detached.
     */
    public void destroy() {
        detachView();
    }

    /**
     * @return the attached view, or null when none is attached
     */
    @Nullable
    public V getView() {
        return view;
    }
}
