package com.pritelor.core.view.list;

/**
 * Where a list's items of type T come from.
 *
 * @param <T> the type of the items
 */
public interface DataSource<T> {
}
