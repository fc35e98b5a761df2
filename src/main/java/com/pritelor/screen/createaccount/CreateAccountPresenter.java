/*
 * Loads the account form's field definitions and submits the entered values. loadFields first
 * tries the list saved in the instance-state bundle. Otherwise it parses the JSON from AppSettings
 * in a thread-pool AsyncTask. In both cases the list is kept in fields and posted to the view
 * through a main-looper Handler. saveState writes that list back under KEY. saveFields sends the
 * values to AttendeeApi and reports the outcome to the view. The view is fetched again at each
 * step, because it may be gone by the time the work completes.
 */
package com.pritelor.screen.createaccount;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.pritelor.config.AppSettings;
import com.pritelor.core.presenter.BasePresenter;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.FieldFactory;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.AppUtil;

import java.util.ArrayList;
import java.util.Collection;

public class CreateAccountPresenter extends BasePresenter<CreateAccountView> {

    /**
     * Bundle key shared by saveState and loadFields; both sides must use the same value for a
     * restore to find the list.
     */
    private static final String KEY = "com.pritelor.screen.createaccount.CreateAccountPresenter";
    /**
     * Bound to the activity's main looper, so posted runnables run on the UI thread.
     */
    private final Handler handler;

    /**
     * Latest loaded list; null until a restore or a background parse completes, and saveState
     * stores null in that case.
     */
    private ArrayList<CreateAccountField> fields;

    private final FieldFactory fieldFactory = new FieldFactory();

    public CreateAccountPresenter(Activity context) {
        this.handler = new Handler(context.getMainLooper());
    }

    public void loadFields(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            this.fields = savedInstanceState.getParcelableArrayList(KEY);
            postItems(fields);
        }

        // Covers both a fresh start and a bundle without this key, since getParcelableArrayList
        // then returns null.
        if (null == fields) {
            new AsyncTask<Void, Void, ArrayList<CreateAccountField>>() {

                @Override
                protected ArrayList<CreateAccountField> doInBackground(Void... params) {
                    return fetchFields(params);
                }

                @Override
                protected void onPostExecute(final ArrayList<CreateAccountField> fields) {
                    // onPostExecute already runs on the main thread. The handler post delays
                    // setItems to a later message.
                    deliverFields(fields);
                };

                protected ArrayList<CreateAccountField> fetchFields(Void... params) {
                    // parseFields skips rows it cannot read, so one bad entry in the settings does
                    // not abort the whole load.
                    return fieldFactory.parseFields(AppSettings.getCreateAccountFields());
                }

                protected void deliverFields(final ArrayList<CreateAccountField> fields) {
                    super.onPostExecute(fields);
                    CreateAccountPresenter.this.fields = fields;
                    postItems(fields);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Posting makes setItems run as a separate main-thread message after the current callback has
     * returned.
     */
    private void postItems(final ArrayList<CreateAccountField> fields) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                CreateAccountView view = getView();

                if (view != null) {
                    view.setItems(fields);
                }
            }
        });
    }

    public void saveFields(Collection<CreateAccountField> fields) {
        CreateAccountView view = getView();

        if (view != null) {
            // The loading state started here is ended by onAccountCreated or hideLoading when the
            // sync result arrives, provided a view is still attached.
            view.showLoading();
        }

        AttendeeApi.getInstance().syncCollection(fields, new FinishListener() {
            @Override
            public void onFinish(final Boolean success) {
                // The result is handled through AppUtil.runOnMainThread before the view is
                // touched.
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        final CreateAccountView view = getView();

                        if (null != view) {
                            // A null or false result counts as failure: the dialog is dismissed
                            // and the form keeps what was entered.
                            if (null != success && success) {
                                view.onAccountCreated();
                            } else {
                                view.hideLoading();
                            }
                        }
                    }
                });
            }
        });
    }

    public void saveState(Bundle outState) {
        // A null bundle is ignored. Each field type's writeToParcel decides which of its values
        // survive.
        if (null != outState) {
            outState.putParcelableArrayList(KEY, fields);
        }
    }
}
