/*
 * Shows the login view supplied by the AttendeeApi singleton, which is cast to SyncLoginService,
 * and reacts to its outcome. A true result broadcasts a local login intent. If the API can sync,
 * it then logs in with defaults and posts a DbChangedEvent when that second login succeeds. A
 * false result shows a generic error toast, and a null result does nothing.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pritelor.config.Strings;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncLoginService;
import com.selbero.azimov.util.feedback.MessageFactory;

/**
 * Fragment used to pick event
 * 
 */
public class EventPickerFragment extends NavigationFragment {   
       
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view depend on what service we have
        return getService().createLoginView(inflater, container);
    }
    
    @Override
    protected void onRestoreArgs(Bundle savedInstanceState) {
        // The title is set before binding; the view passed to bindLoginView is the one returned
        // from onCreateView.
        onPrepare();
        
        // bind it
        getService().bindLoginView(getActivity(), getView(), new FinishListener() {
            @Override
            public void onFinish(Boolean result) {
                // The result is tri-state: null triggers neither the broadcast nor the toast.
                if(result != null) {
                    // successful login
                    if(result) {
                        // broadcast the login
                        LocalBroadcastManager.getInstance(getAppContext())
                        .sendBroadcast(new Intent("com.selbero.azimov.AttendeeAuthentication_Activity.INTENT_ACTION_LOGIN"));
                        AttendeeApi api = AttendeeApi.getInstance();
                        // The second login runs only when canSync is true, and its null or false
                        // results are ignored.
                        if(api.canSync()) {
                            api.loginWithDefaults(getActivity(), new FinishListener() {
                                @Override
                                public void onFinish(Boolean result) {
                                    if(result != null && result) {
                                        Logger.post(new AttendeeApi.DbChangedEvent()); 
                                    }
                                }
                            });
                        }
                    } else {
                        MessageFactory.createToast()
                        .setText(Strings.loginErrorGenericMessage())
                        .show();
                    }
                }
            }
        });
    }
    
    /**
     * Returns login service
     */
    private SyncLoginService getService() {
        // The cast throws ClassCastException if the singleton does not implement SyncLoginService.
        return (SyncLoginService) AttendeeApi.getInstance();
    }
    
    @Override 
    public void onPrepare() {
        // Fixed title, set every time onPrepare runs.
        title = "Multi-Event Picker";
    }
    
}
