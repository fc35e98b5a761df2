package com.pritelor.multievent.view.sort;

import com.pritelor.core.contract.BaseContract;

import java.util.List;

/**
 * Sort view is just a list of sort options. It will update the selected sort whenever necessary.
 */
public interface SortView extends BaseContract {

    void setPresenter(SortPresenter presenter);

    /**
     * An empty list may hide the view entirely, as MEGSortView does.
     */
    void setSorts(List<SortOption> sorts);

    void setSelected(SortOption sort);


}
