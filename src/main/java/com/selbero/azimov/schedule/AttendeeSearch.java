package com.selbero.azimov.schedule;

import com.selbero.azimov.model2.Message2;
import com.selbero.azimov.listeners.UpdateListener;
import com.selbero.azimov.services.ServiceManager;
import com.selbero.azimov.v.store.MessageStore;
import com.selbero.azimov.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs message searches through the service manager and reads the results from a MessageStore on a
 * worker thread. Results are published on the main thread.
 */
public class AttendeeSearch {
    // the search text
    private String query = null;

    // the search items
    List<Message2> items = new ArrayList<>();

    // the loader model used to load messages
    private MessageStore searchModel;

    // we use the service manager to search for messages
    private ServiceManager searchService;

    // the latest version of the loaded search items
    // this is used to detect changes in the loaded messages
    private int lastVersion = -1;

    // the listener that gets our callbacks
    private final UpdateListener listener;

    public AttendeeSearch(UpdateListener listener) {
        this.listener = listener;

        // get the search service
        searchService = ServiceManager.getInstance();

        // create a new search model
        searchModel = new MessageStore();
    }

    // the search callback
    private ServiceManager.MessagesCallback searchCallback = new ServiceManager.MessagesCallback() {
        // The loaded list is not used directly. It only triggers refresh, which reads the store
        // again.
        @Override
        public void onMessagesLoaded(List<Message2> messages) {

            // run on the ui thread
            AppUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    // attempt to refresh the results
                    refresh();
                }
            });

        }
    };

    // a thread used to load messages
    private Thread loaderThread;

    /**
     * Sets the search query
     * @param query the search query
     */
    public void setQuery(String query) {
        // The store is filtered by this query, so the next refresh reflects it.
        this.query = query;
        searchModel.setHashTagFilter(query);
    }

    /**
     * Gets a list of the search items
     * @return a list of the search items
     */
    public List<Message2> getItems() {
        return items;
    }

    /**
     * Reloads the items if the store has changed
     */
    public void refresh() {

        // don't reload if the change count matches the loaded data
        if (searchModel.getChangeCount() == lastVersion) {
            // lastVersion starts at -1, so the first refresh loads unless the store reports that
            // same count.
            return;
        }

        // set the version
        lastVersion = searchModel.getChangeCount();

        // create a loader thread
        loaderThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // store the results in a new list
                final List<Message2> results = searchModel.getVisibleMessages();
                final Thread self = Thread.currentThread();

                // items is replaced only on the main thread, and the listener is told after the
                // swap.
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        // ignore results from a loader that has been superseded
                        if (loaderThread != self) {
                            return;
                        }

                        // display the results
                        items = results;

                        // tell the listener that we have changed something
                        listener.onDataChanged();
                    }
                });


            }
        });

        // start the loader
        loaderThread.start();
    }

    /**
     * Fetches messages
     */
    public void fetchItems() {
        searchService.requestMessages(searchCallback, query, null);
    }

    /**
     * Searches for a specific query string
     * @param prefix String|null prefix used to search for messages
     */
    public void search(String prefix) {
        // Sends the current query together with the prefix. fetchItems sends the same request with
        // a null prefix.
        searchService.requestMessages(searchCallback, query, prefix);
    }

    /**
     * @return Boolean that indicates if we have items
     */
    public boolean hasItems() {
        return !items.isEmpty();
    }
}
