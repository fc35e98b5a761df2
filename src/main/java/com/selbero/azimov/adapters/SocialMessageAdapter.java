/*
 * Shows a list of social messages in a RecyclerView, each bound by a SocialMessageHolder, and
 * reports a message key to an AttendeeSearch listener as rows are bound. The session key set
 * through setSessionKey decides which stored preference keys are read during binding, and no
 * report is made while no listener is set.
 */
package com.selbero.azimov.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.Message2;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.schedule.AttendeeSearch;
import com.selbero.azimov.util.HashTagUtils;
import com.selbero.azimov.viewholders.SocialMessageHolder;

import java.util.ArrayList;
import java.util.List;

public class SocialMessageAdapter
		extends
		RecyclerView.Adapter<SocialMessageHolder> {

	private AttendeeSearch messageListener;
	List<Message2> messages = new ArrayList<>();
	private String sessionKey;

	@Override
	public SocialMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public SocialMessageHolder createHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(
				R.layout.social_message,
				parent,
				false);
		return new SocialMessageHolder(view);
	}

	@Override
	public void onBindViewHolder(SocialMessageHolder holder, int position) {
		bindHolder(holder, position);
	}

	public void bindHolder(SocialMessageHolder holder, int position) {
		Message2 message = messages.get(position);
		holder.bind(message);
		notifyLastMessage(message.getUuid(), position);
	}

	private void notifyLastMessage(
			String bucketKey,
			int position)
	{
		// This is the stored last-seen message id for the current session.
		String id = Preferences.getInstance().getString(
				"last_social_message_id" + HashTagUtils.getKeySuffix(sessionKey),
				"");
		if (messageListener != null) {
			// If the bound message is the stored one, its own uuid is reported. Otherwise only the
			// final row reports, using the stored last-message key; for example, with 5 messages
			// position 4 searches that key and positions 0 to 3 search nothing.
			if (!id.equals(bucketKey)) {
				if ((position == getItemCount() - 1)) {
					bucketKey = Preferences.getInstance().getString(
							HashTagUtils.getLastMessageKey(sessionKey),
							"");
				} else {
					bucketKey = null;
				}
			}
			// A null or empty key means no search is made.
			if (!TextUtils.isEmpty(bucketKey)) {
				messageListener.search(bucketKey);
			}
		}
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setMessages(List<Message2> messages) {
		// The list is replaced by reference, and the whole list is redrawn.
		this.messages = messages;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return messages.size();
	}

	public void setMessageListener(AttendeeSearch messageListener) {
		this.messageListener = messageListener;
	}

}
