package com.selbero.azimov.detail.section;

import android.database.Cursor;

import com.pritelor.config.AppSettings;
import com.pritelor.core.product.DebugSettings;
import com.selbero.azimov.adapters.DetailRowAdapter;
import com.selbero.azimov.adapters.FeedbackRowAdapter;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.schedule.AnswerCollector;
import com.selbero.azimov.util.DateUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 * A link section that is only attached within a time window around the event
 */
public class TimedLinkSection extends LinkSection {

    // Passed on to the row adapter
    private AnswerCollector filter;


    public TimedLinkSection(Cursor cursor, ContentHost host, DataObject item, AnswerCollector filter) {
        super(cursor, host, item);
        this.filter = filter;
    }

    @Override
    protected DetailRowAdapter createRowAdapter() {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        // Same arguments as LinkSection plus the AnswerCollector, which the feedback adapter
        // receives.
        return new FeedbackRowAdapter(activity, null, title, action, false, "", value, styleOptions, item, filter);
    }

    public static boolean isVisible(Event2 event) {
        return isVisibleWithOffset(event, null);
    }

    public static boolean isVisibleWithOffset(Event2 event, JSONObject styleOptions) {

        // The debug setting shows the section regardless of any time window.
        if (DebugSettings.getInstance().isShowHiddenFeedback()) {
            return true;
        }

        Date startDate = event.getStartDate();
        // An event with no start date is always visible.
        if (startDate != null) {
            long startTime = startDate.getTime();
            long now = DateUtil.now().getTime();

            if (AppSettings.isFeedbackHiddenBeforeStart() && now < startTime) {
                return false;
            }

            // Long.MAX_VALUE means no start offset is configured.
            long threshold = Long.MAX_VALUE;

            // Get the option start offset
            if (styleOptions != null) {
                // The option is used as milliseconds, as is. The app setting below is in seconds:
                // 600 becomes 600000 ms, so an event starting at 10:00 shows from 10:10.
                threshold = styleOptions.optLong("time_start_offset", Long.MAX_VALUE);
            }

            // Try to use the offset from style options, if not available
            // fall back to the start offset app setting
            if (threshold == Long.MAX_VALUE) {
                long adjust = AppSettings.getFeedbackStartOffset();
                if (adjust != Long.MAX_VALUE) {
                    threshold = adjust * 1000;
                }
            }

            // Compare the threshold, if any
            if (threshold != Long.MAX_VALUE) {
                if (now < (startTime + threshold)) {
                    return false;
                }
            }

            // The time in ms after the event, that we should stop showing feedback items
            long afterEvent = (AppSettings.getFeedbackStopOffset()) * 1000;
            Date stopDate = event.getStopDate();

            // If no stop date was specified, use the start date.
            long compStopDate = stopDate != null ? stopDate.getTime() : startTime;

            // If we have a stop threshold, test that we should show the item - otherwise do not filter
            if (afterEvent != 0) {
                if (now > (compStopDate + afterEvent)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public VisibilityState getAttachState() {
        // Only events are time-filtered; other items use the inherited state.
        if (item instanceof Event2) {
            if (!isVisibleWithOffset((Event2) item, styleOptions)) {
                return VisibilityState.NOT_ATTACHED;
            }
        }
        return super.getAttachState();
    }
}
