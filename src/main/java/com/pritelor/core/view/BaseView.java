package com.pritelor.core.view;

import com.pritelor.core.contract.BaseContract;

/**
 * A view that loads data of type T, shows it, or tells that there is none.
 *
 * @param <T> the type of data shown
 */
public interface BaseView<T> extends BaseContract {

    default void showLoading() {
    }

    void hideLoading();

    void showData(T data);

    void showEmptyState();

    void onError(Throwable e);
}
