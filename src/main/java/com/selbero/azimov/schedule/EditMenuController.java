package com.selbero.azimov.schedule;

import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.detail.DetailContract;
import com.selbero.azimov.R;
import com.selbero.azimov.detail.section.MapProvider;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The sections of an item being edited (the attendee's own profile), with a save item in the
 * options menu. Saving sends the edited values of the sections and closes the editor.
 */
public class EditMenuController extends SectionedListPresenter {

    public EditMenuController(ContentHost host, DetailContract product) {
        super(host, product);
    }

    @Override
    public void prepareMenu(Menu menu) {
        if (menu.findItem(R.id.menu_item_save) != null) {
            return;
        }
        MenuItem save = menu.add(Menu.NONE, R.id.menu_item_save, Menu.NONE, R.string.save);
        save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        save.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                save(collectValues());
                return true;
            }
        });
    }

    /**
     * @return the edited values of the header and the sections, by field name
     */
    protected Map<String, String> collectValues() {
        Map<String, String> values = new HashMap<>();
        if (header instanceof MapProvider) {
            values.putAll(((MapProvider) header).toMap());
        }
        for (FormItem section : getSections()) {
            if (section instanceof MapProvider) {
                values.putAll(((MapProvider) section).toMap());
            }
        }
        return values;
    }

    /**
     * Sends the profile update; the editor closes once it has been saved.
     */
    protected void save(Map<String, String> values) {
        AttendeeApi.getInstance().updateProfileWithCallback(values, null, true, new FinishListener() {
            @Override
            public void onFinish(final Boolean result) {
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Boolean.TRUE.equals(result)) {
                            close();
                        } else {
                            MessageFactory.createToast().setTextResId(R.string.attendee_saving_failed).show();
                        }
                    }
                });
            }
        }, null);
    }

    /**
     * Leaves the editor, back to the page it was opened from.
     */
    protected void close() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
