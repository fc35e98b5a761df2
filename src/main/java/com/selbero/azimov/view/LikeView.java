package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.Message2;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.v.store.MessageStore;

import java.util.List;

/**
 * The like icon of a social message: shows whether the current attendee likes the message, and a
 * tap adds or removes that like. The like is saved with the message and synced later. A click
 * listener set on the view runs after the like has changed.
 */
public class LikeView extends AppCompatImageView {

    private Message2 message;

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMessage(Message2 message) {
        this.message = message;
        updateIcon();
    }

    @Override
    public boolean performClick() {
        toggleLike();
        return super.performClick();
    }

    private void toggleLike() {
        if (message == null) {
            return;
        }
        long attendeeId = AttendeeApi.getInstance().getAttendeeId();
        List<Message2.LikeEntry> likes = message.getLikes();
        Message2.LikeEntry own = findLike(likes, attendeeId);
        if (own != null) {
            likes.remove(own);
        } else {
            Attendee2 attendee = AttendeeApi.getInstance().getCurrentAttendee();
            likes.add(new Message2.LikeEntry(attendeeId, attendee == null ? "" : attendee.getName()));
        }
        MessageStore.newInstance().save(message, true, false);
        updateIcon();
    }

    private void updateIcon() {
        boolean liked = message != null
                && findLike(message.getLikes(), AttendeeApi.getInstance().getAttendeeId()) != null;
        setImageResource(liked ? R.drawable.btn_favorite_1 : R.drawable.btn_favorite_0);
        setSelected(liked);
    }

    private static Message2.LikeEntry findLike(List<Message2.LikeEntry> likes, long attendeeId) {
        for (Message2.LikeEntry like : likes) {
            if (like.userId == attendeeId) {
                return like;
            }
        }
        return null;
    }
}
