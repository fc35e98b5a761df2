/*
 * Fetches meetings from the product's SyncSource and replaces the stored meetings with the
 * response. sync() attaches an object or an array callback, depending on the source's response
 * type, and then executes the request. The callback hands the JSON to
 * TaskExecutor.getHalfCpuPool(), where the source's parser turns it into MeetingObjects.
 * saveMeetings stores those, deletes every other meeting and posts a RefreshEvent through
 * AppUtil.runOnMainThread. When remote sync is disabled, all meetings are removed instead.
 */
package com.selbero.azimov.services;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pritelor.config.AppSettings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.events.RefreshEvent;
import com.selbero.azimov.interfaces.SyncSource;
import com.selbero.azimov.model2.MeetingObject;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.schedule.MeetingListLoader;
import com.selbero.azimov.util.AppUtil;

public class RemoteDataSync {

    public enum ResponseType {
        OBJECT,
        ARRAY
    }

    public void sync() {
        if(!AppSettings.isRemoteSyncEnabled()) {
            // With remote sync off, stored meetings are cleared on the second serial executor
            // rather than on the calling thread, and no request is made.
            TaskExecutor.getSecondSerial().execute(RemoteDataSync::resetSync);
            return;
        }

        // Get the router for the current App.
        SyncSource source = Product.getInstance().getMeetingSource();

        // Get the api request
        if (source == null)
        {
            // When the product has no meeting source, nothing is fetched and stored meetings stay
            // as they are.
            return;
        }

        ApiRequest request = source.getRequest();

        ResponseType responseType = source.getResponseType();
        
        // Setup the callback.
        switch (responseType)
        {
            case OBJECT:
                request.setObjectCallback((boolean success, ApiRequest apiRequest, JSONObject jsonObject)
                        -> onObjectResponse(source, success, apiRequest, jsonObject));
                break;
            case ARRAY:
                request.setArrayCallback((boolean success, ApiRequest apiRequest, JSONArray jsonArray)
                        -> onArrayResponse(source, success, apiRequest, jsonArray));
                break;
        }

        // Execute the API request.
        request.execute();
    }

    /**
     * Simply remove all meetings.
     */
    private static void resetSync()
    {
        MeetingListLoader loader = new MeetingListLoader();
        loader.deleteExcept("");
    }

    /**
     * Processes the object reponse.
     */
    private void onObjectResponse(SyncSource router, boolean success, ApiRequest apiRequest, JSONObject jsonObject) {
        // A null body is ignored: nothing is parsed, saved, deleted or refreshed.
        if(null == jsonObject){
            return;
        }
        TaskExecutor.getHalfCpuPool().execute(() -> processObject(router, success, jsonObject));
    }

    /**
     * Is run off the main thread.
     */
    private void processObject(SyncSource source, boolean success, JSONObject jsonObject)
    {
        saveMeetings(success, source.getParser().parseObject(jsonObject));
    }

    /**
     * Processes the array response.
     */
    private void onArrayResponse(SyncSource source,boolean success, ApiRequest apiRequest, JSONArray jsonArray) {
        if(null == jsonArray)
        {
            return;
        }
        TaskExecutor.getHalfCpuPool().execute(() -> processArray(source, success, jsonArray));
    }

    /**
     * Is run off the main thread.
     */
    private void processArray(SyncSource source, boolean success, JSONArray jsonArray)
    {
        saveMeetings(success, source.getParser().parseArray(jsonArray));
    }

    /**
     * Stores the given meetings and deletes all meetings whose serials are not among them.
     */
    public void saveMeetings(boolean success, List<MeetingObject> elements) {

        // A failed request or a null parse result leaves stored meetings untouched. A successful
        // empty list deletes them all, because deleteExcept then gets the same empty string that
        // resetSync passes.
        if (!success || elements == null) {
            return;
        }
        // Builds a comma-separated serial list, so serials 12 and 15 give "12,15". Each meeting is
        // saved before the delete runs, so every kept serial already has a stored row.
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < elements.size(); ++index) {
            MeetingObject object = elements.get(index);
            object.save();
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(object.getSerial());
        }
        MeetingListLoader meetingListLoader = new MeetingListLoader();
        meetingListLoader.deleteExcept(builder.toString());

        // Notify refresh of the UI.
        AppUtil.runOnMainThread(RemoteDataSync::postRefreshEvent);
    }

    /**
     * Posts the refresh event.
     */
    private static void postRefreshEvent(){
        Logger.post(new RefreshEvent());
    }
}
