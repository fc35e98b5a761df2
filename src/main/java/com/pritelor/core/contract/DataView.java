package com.pritelor.core.contract;

/**
 * A view that loads and shows data of type T.
 *
 * @param <T> the type of data shown
 */
public interface DataView<T> extends BaseContract {

    void showLoading();

    default void hideLoading() {
    }

    void showError(Throwable error);

    void setItems(T items);
}
