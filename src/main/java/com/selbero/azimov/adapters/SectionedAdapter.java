/*
 * Flattens four groups into one RecyclerView list: speakers, socials, favorites and attendees,
 * always in that order. Each non-empty group gets a title row before its items, and a row for the
 * current attendee always sits at position 0. Every setter replaces one group, then rebuildRows
 * recreates the flat rows list and notifies. The view type is the SectionType ordinal, which
 * createItemViewHolder maps back to a layout and holder. Because of the extra first row, adapter
 * position p reads rows[p - 1].
 */
package com.selbero.azimov.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.model2.TitleItem;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.HeaderView;
import com.selbero.azimov.viewholder.AttendeeViewHolder;
import com.selbero.azimov.viewholder.DataViewHolder;
import com.selbero.azimov.viewholder.HeaderViewHolder;
import com.selbero.azimov.viewholder.MakeMeVisibleViewHolder;
import com.selbero.azimov.viewholder.SpeakerViewHolder;

import java.util.ArrayList;

public class SectionedAdapter extends RecyclerView.Adapter {

	/**
	 * The setters store the caller's lists as-is, without copying.
	 */
	private ArrayList<Attendee2> socials = new ArrayList<Attendee2>();
	private ArrayList<Attendee2> favorites = new ArrayList<Attendee2>();
	private ArrayList<Attendee2> attendees = new ArrayList<Attendee2>();
	private ArrayList<EventType> speakers = new ArrayList<EventType>();
	private ArrayList<RowItem> rows = new ArrayList<RowItem>();
	private final Activity activity;
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because createItemViewHolder only returns DataViewHolder subtypes.
		bindItem((DataViewHolder)holder, position);
	}

	public SectionedAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setSocials(ArrayList<Attendee2> socials) {
		this.socials = socials;
		rebuildRows();
	}

	/**
	 * The order is fixed whichever setter was called; clearing first keeps each group from
	 * appearing twice.
	 */
	private void rebuildRows() {
		rows.clear();
		addSection(speakers, SectionType.speaker);
		addSection(socials, SectionType.social);
		addSection(favorites, SectionType.favorite);
		addSection(attendees, SectionType.attendee);
		notifyDataSetChanged();
	}

	/**
	 * Ordinals double as view types in both getItemViewType and createItemViewHolder, so
	 * reordering stays consistent. user is the leading row and title marks group headers.
	 */
	enum SectionType {
		social,
		favorite,
		attendee,
		speaker,
		user,
		title
	}

	/**
	 * An empty group adds nothing, not even its title; a null list would throw.
	 */
	private void addSection(ArrayList<? extends DataObject> data, SectionType section) {
		if (data.size() > 0) {
			final String title = getSectionTitle(section);
			rows.add(new RowItem(SectionType.title, new TitleItem(title)));
			for (DataObject d : data) {
				rows.add(new RowItem(section, d));
			}
		}
	}

	/**
	 * user and title have no section title and give null.
	 */
	private String getSectionTitle(SectionType section) {
		switch (section) {
			case social:
				return Strings.radarSocialTitle();
			case attendee:
				return Strings.attendeeListAttendeesTitle();
			case favorite:
				return Strings.radarFavoritesTitle();
			case speaker:
				return Strings.radarSpeakersTitle();
		}
		return null;
	}

	public void setFavorites(ArrayList<Attendee2> favorites) {
		this.favorites = favorites;
		rebuildRows();
	}

	public void setAttendees(ArrayList<Attendee2> attendees){
		this.attendees = attendees;
		rebuildRows();
	}

	public void setSpeakers(ArrayList<EventType> speakers) {
		this.speakers = speakers;
		rebuildRows();
	}

	public DataViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// viewType is always an ordinal that getItemViewType produced.
		final SectionType sectionType = SectionType.values()[viewType];
		final Context context = parent.getContext();
		switch (sectionType) {
			case social:
			case attendee:
			case favorite:
				final View attendeeRow = LayoutInflater.from(context).inflate(R.layout.row_attendee, parent, false);
				AttendeeViewHolder holder = new AttendeeViewHolder(attendeeRow);
				// All three attendee groups share row_attendee with the action hidden.
				holder.setActionVisible(false);
				return holder;
			case speaker:
				final View speakerRow = LayoutInflater.from(context).inflate(R.layout.row_3lines, parent, false);
				return new SpeakerViewHolder(speakerRow);
			case user: {
				final View view = LayoutInflater.from(context).inflate(R.layout.make_me_visible, parent, false);
				return new MakeMeVisibleViewHolder(view);
			}
			case title: {
				// The header is built with empty text; its title is set when the TitleItem is
				// bound.
				final HeaderView view = ViewUtils.HeaderBuilder.of(context,"").setFullBleed(false).build();
				return new HeaderViewHolder(view);
			}
		}
		return null;
	}

	public void bindItem(DataViewHolder holder, int position) {
		DataObject item = null;
		// Position 0 binds the current attendee. If that is null, bind is skipped and the holder
		// keeps its previous content.
		if (position == 0) {
			item = AttendeeApi.getInstance().getCurrentAttendee();
		} else {
			// Skip the user row - i.e. position 0
			item = rows.get(position-1).data;
		}
		if (item != null) {
			holder.bind(item, activity);
		}
	}

	@Override
	public int getItemCount() {
		// Even with every group empty, the count is 1 because of the leading attendee row.
		return rows.size() + 1; // Plus one for the user
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return SectionType.user.ordinal();
		}
		// Skip the user row - i.e. position 0
		return rows.get(position - 1).type.ordinal();
	}

	/**
	 * One flat list entry: the section type used as view type, and the object bound to the row.
	 * The two-argument constructor used here always sets hasDivider to false.
	 */
	private class RowItem {
		public final SectionType type;
		public final DataObject data;
		public final boolean hasDivider;

		public RowItem(SectionType type, DataObject data) {
			this(type, data, false);
		}

		public RowItem(SectionType type, DataObject data, boolean hasDivider) {
			this.type = type;
			this.data = data;
			this.hasDivider = hasDivider;
		}
	}
}
