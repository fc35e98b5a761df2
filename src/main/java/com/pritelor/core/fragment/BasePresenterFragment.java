package com.pritelor.core.fragment;

import android.os.Bundle;

import com.pritelor.core.contract.BaseContract;
import com.pritelor.core.presenter.BasePresenter;
import com.selbero.azimov.fragments.BaseFragment;

public abstract class BasePresenterFragment<V extends BaseContract, P extends BasePresenter<V>> extends BaseFragment {

    protected P presenter;

    /**
     * Create a new presenter for the fragment.
     *
     * @return The presenter
     */
    protected abstract P createPresenter();

    /**
     * Create a new view implementation for the fragment.
     *
     * @return The view
     */
    protected abstract V createView();

    /**
     * Return the presenter instance or throw a presenter missing exception.
     *
     * @return The presenter instance
     */
    protected P requirePresenter() {
        if (presenter == null) {
            throw new PresenterMissingException();
        }
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter == null) {
            throw new PresenterMissingException();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.attachView(createView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    public static class PresenterMissingException extends RuntimeException {
        public PresenterMissingException() {
            super("Presenter not implemented");
        }
    }
}
