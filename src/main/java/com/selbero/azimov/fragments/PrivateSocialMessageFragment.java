/*
 * Shows one private social network message thread with its comments and lets the user reply or, as
 * author, delete it. onCreate reads the thread from MessageStore by the navigation serial and asks
 * ServiceManager to load it; the result replaces the thread and refreshes the adapter on the main
 * thread. Views are found in onViewCreated, and onActivityCreated then builds the list and wires
 * the send button, so those steps must run in that order. Replies are appended to the thread,
 * saved to the store and announced through ServiceManager. Deletion goes through the nested
 * confirmation dialog, which works from the message UUID alone.
 */
package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.PsnFeedAdapter;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.model2.Message2;
import com.selbero.azimov.model2.ScheduleEntry;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.events.DialogAttachEvent;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ServiceManager;
import com.selbero.azimov.v.store.MessageStore;
import com.selbero.azimov.util.AppUtil;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/****
 * Private social network message view
 */
public class PrivateSocialMessageFragment extends BaseFragment {

    /**
     * The thread on screen: it starts as the stored copy and may be swapped for the loaded one. It
     * is shared with the adapter and changed in place by the send handler.
     */
    private Message2 messageThread;
    private RecyclerView messageList;
    private PsnFeedAdapter messageAdapter;
    private EditText commentInput;
    private ImageView sendButton;
    private com.selbero.azimov.services.ServiceManager psnService;
    private MessageStore messageStore;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Must run before loadThread, which reads the UUID from the stored thread.
        initStore();
        psnService = ServiceManager.getInstance();
        loadThread();
    }

    private void initStore() {
        messageStore = new MessageStore();
        // The navigation serial selects which stored message is shown.
        messageThread = messageStore.getMessage(getNavigation().getSerial());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_private_social_network_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageList = (RecyclerView) view.findViewById(R.id.rv_content);
        sendButton = (ImageView) view.findViewById(R.id.bn_send);
        commentInput = (EditText) view.findViewById(R.id.et_comment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getAppContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messageList.setLayoutManager(mLayoutManager);
        messageList.setHasFixedSize(true);

        // Built from whichever thread is current at this point. If the load has not finished yet,
        // loadThread pushes the loaded thread in later through setData.
        messageAdapter = new PsnFeedAdapter(messageThread, getActivity());
        messageList.setAdapter(messageAdapter);
        setupSendButton();
    }

    private void loadThread() {
        // The callback may arrive before or after onActivityCreated, which is why the adapter is
        // checked for null below.
        psnService.loadMessages(messageThread.getUuid(), new ServiceManager.MessagesCallback() {

            @Override
            public void onMessagesLoaded(final List<Message2> messages) {
                // The result is handed to the main thread before the shared thread and the adapter
                // are touched.
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result leaves the stored thread on screen.
                        if (messages.isEmpty()) {
                            return;
                        }

                        // Only the first loaded message is used, and it replaces the thread
                        // object.
                        Message2 loadedMessage = messages.get(0);
                        if (loadedMessage != null) {
                            messageThread = loadedMessage;
                            if (messageAdapter != null) {
                                messageAdapter.setData(messageThread);
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });
    }

    private void setupSendButton() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = commentInput.getText().toString();
                // Empty text shows a snackbar and stops. Text made only of spaces is not empty and
                // passes this check.
                if (TextUtils.isEmpty(input)) {
                    com.selbero.azimov.util.feedback.MessageFactory.createSnackbar(v).setTextResId(R.string.error_psn_empty_message).show();
                    return;
                }

                // Each reply gets a fresh random UUID, the typed text, the current attendee, the
                // current time and the thread's UUID. The remaining arguments are fixed values.
                ScheduleEntry userComment = new ScheduleEntry(
                        UUID.randomUUID().toString(),
                        input,
                        "allowed", AttendeeApi.getInstance().getCurrentAttendee(), false,
                        new Date(), false, messageThread.getUuid(), true);
                // The comment goes into the in-memory thread first, so both the save and the
                // adapter refresh below include it.
                messageThread.addComment(userComment);
                commentInput.setText("");
                messageStore.save(messageThread, true, false);
                messageAdapter.notifyDataSetChanged();
                // Scrolls to the last item: with 6 items it moves to position 5, where the new
                // reply is shown.
                messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                // hide keyboard
                AppUtil.hideKeyboardForFragment(PrivateSocialMessageFragment.this);

                // broadcast message sent event
                ServiceManager.getInstance().onMessageSent();

                // track user comment
                postEvent(new AnalyticsEvent(getNavigation(), "Replied to PSN Message", null));
            }
        });
    }


    @Override
    public void onDestroyView() {
        psnService = null;
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears earlier items first, because menu.add runs on every pass and would otherwise
        // repeat the delete item.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        // Delete is offered only when the thread's author id equals the signed-in attendee's id.
        if (messageThread.getAuthorId() == com.selbero.azimov.services.AttendeeApi.getInstance().getAttendeeId()) {
            // add the menu item for deleting
            MenuItem item = menu.add(Menu.NONE, 13, Menu.NONE, R.string.menu_delete);
            Drawable icon = getResources().getDrawable(R.drawable.icon_delete);
            // Tints the icon to the action bar icon color before it is set on the item.
            com.selbero.azimov.model2.ThemeManager.tintDrawable(getAppContext(), icon, R.color.actionbar_icon);
            item.setIcon(icon);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == 13) {
            DeleteMessageDialog dialog = new DeleteMessageDialog();
            Bundle args = new Bundle();
            // Only the UUID is passed, through fragment arguments, so the dialog still has it if
            // Android recreates it.
            args.putString(DeleteMessageDialog.ARG_MESSAGE_UUID, messageThread.getUuid());
            dialog.setArguments(args);
            // The dialog is handed off as a DialogAttachEvent tagged delete_message instead of
            // being shown here.
            Logger.post(new DialogAttachEvent(dialog, "delete_message"));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public LayoutMode getPanelMode() {
        return LayoutMode.SLAVE;
    }

    /**
     * Confirmation dialog that acts only on the UUID in its arguments and holds no reference to
     * the thread or the fragment.
     */
    public static class DeleteMessageDialog extends DialogFragment {

        private static final String ARG_MESSAGE_UUID = "arg_uuid";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            return builder.setTitle(R.string.psn_dialog_delete_title)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On confirm it marks the message deleted through a new MessageStore,
                            // refreshes the activity, broadcasts the deletion, then tracks it.
                            new MessageStore().markDeleted(getArguments().getString(ARG_MESSAGE_UUID));
                            com.selbero.azimov.util.ActivityUtils.refresh(DeleteMessageDialog.this.getActivity());
                            // broadcast message deleted event
                            ServiceManager.getInstance().onMessageDeleted();
                            // track the deletion
                            Product.getInstance().getAnalytics().track(new AnalyticsEvent("/psn_message", "Deleted PSN Message", null));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        }
    }

}
