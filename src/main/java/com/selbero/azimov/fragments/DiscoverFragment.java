/*
 * Builds the discover screen, a ListView in which each row holds either one headline banner or a
 * few preview tiles read from the database. onViewCreated and setPanelMode call loadInBackground,
 * which runs queryRows on a new thread and posts the resulting rows to DiscoverAdapter through the
 * main-thread handler. queryRows groups cursor records in one of two ways: by each item's kind
 * under the "sort_order" setting, or by repeating a comma-separated layout pattern. It caches the
 * rows until the landscape state changes. DiscoverAdapter draws each row, and bindItem fills a
 * tile's image, title, color bar, friend badge, quick-play button and click action.
 */
package com.selbero.azimov.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.selbero.azimov.util.Logger;
import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.schedule.PlayerController;
import com.selbero.azimov.interfaces.MediaControls;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.model2.AdBanner;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.model2.QuickPlay;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.v.store.FriendStore;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ArrayUtils;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.Hashing;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.DiscoverVideoView;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ResizableImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.SQLException;

public class DiscoverFragment extends BaseFragment {


    /**
     * Created in onCreate on the main thread; the loading thread posts finished rows through it,
     * so setItems is only called on that thread.
     */
    private Handler handler;
    /**
     * Gap in pixels between tiles and below each tile row, read from discover_padding_list.
     */
    private int listPadding;

    private DiscoverAdapter adapter;

    private MediaControls videoPlayer;

    /**
     * Rows from the last query; queryRows reuses them while lastWideLayout matches the current
     * landscape state.
     */
    private ArrayList<DiscoverRow> rows;
    private boolean lastWideLayout;

    /**
     * True when the event table has a left_image_url column; only then does DiscoverItem read
     * cursor column 8 as the bottom bar color.
     */
    private boolean hasLeftImages;

    /**
     * Row padding in pixels, from 5 passed through AppUtil.dimensToPx; it is applied left and
     * right on every row and on top of the first row.
     */
    private int gutter = AppUtil.dimensToPx(5);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discover, container, false);
    }


    /**
     * Created lazily so the ListView and the rows posted from the loading thread share one
     * instance.
     */
    private DiscoverAdapter getAdapter() {
        if (adapter == null) {
            adapter = new DiscoverAdapter();
        }
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listPadding = (int)getResources().getDimension(R.dimen.discover_padding_list);
        handler = new Handler();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // background
        ResourceUtils.setBackground(
                view,
                ThemeManager.ThemeDrawableBuilder
                        .of(getAppContext())
                        .withResId(R.color.discover_bg)
                        .build());

        ListView listView = (ListView) view.findViewById(R.id.listView);

        listView.setAdapter(getAdapter());

        // The controller is passed to register after it is built; quick-play clicks in bindItem
        // stop it when it is playing.
        videoPlayer = new PlayerController(view, getActivity());

        // then the controller
        register(videoPlayer);

        // The column check runs before the first load, so every DiscoverItem built by that query
        // knows whether column 8 exists.
        DbHelper db = Database.getOpenDatabase();
        hasLeftImages = DbHelper.fieldExists(db, "event", "left_image_url");

        loadInBackground(db);
    }

    @Override
    public void setPanelMode(LayoutMode mode) {
        super.setPanelMode(mode);

        // Panel mode changes before the view exists are skipped, because onViewCreated loads
        // anyway. A reload here rebuilds rows only if the landscape state changed; otherwise
        // queryRows returns its cached list.
        if(getView() != null) {
            loadInBackground(Database.getOpenDatabase());
        }
    }

    private void loadInBackground(final DbHelper db) {

        // The group id is read on the calling thread before the worker starts. A null database
        // skips loading, and the adapter keeps its current rows.
        final String groupId = getNavigation().getGroupId();

        if(db != null) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    final List<DiscoverRow> rows = queryRows(db, groupId);
                    // Null means there were no records or the fallback query gave no cursor; the
                    // adapter then keeps what it shows.
                    if (rows != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                getAdapter().setItems(rows);
                            }
                        });
                    }
                }
            });

            thread.start();
        }
    }

    /**
     * Synchronized so that overlapping background loads update the shared rows and lastWideLayout
     * one at a time. Returns null for an empty cursor or a null fallback cursor; otherwise it
     * returns the list also held in rows.
     */
    private synchronized List<DiscoverRow> queryRows(DbHelper db, String groupId) {
        Cursor c = null;
        try {
            // Landscape master-pane layouts get four small slots per row; all other layouts get
            // two.
            boolean isLandscape = AppUtil.isLandscapeMasterPane(getActivity(), getPanelMode());
            // Example: a second call in the same orientation returns the earlier list without
            // touching the database.
            if(lastWideLayout == isLandscape && rows != null) {
                return rows;
            }

            lastWideLayout = isLandscape;


            // If the group-specific query throws SQLException, the general discover query is used
            // instead; a null cursor from that query ends the method with null.
            try {
                c = DataObject.queryDiscoverLinks(db, groupId);
            } catch (SQLException e) {
                // fall back to the default query
                c = DataObject.discoverObjects(db);
                if (c == null) {
                    return null;
                }
            }

            final int count = c.getCount();
            if (count == 0) {
                return null;
            }

            // A new list replaces the cached one, so a list already handed to the adapter is not
            // changed by later queries.
            rows = new ArrayList<>();

            String layouts = AppSettings.getDiscoverLayouts();
            // Under "sort_order" the records keep their cursor order and are packed into rows by
            // slot count. Any other value is read as a comma-separated pattern of row kinds.
            if(TextUtils.equals(layouts, "sort_order")){

                // special sort order
                int numItemsPerRow = isLandscape ? 4 : 2;
                // Slot rules: kind 1 takes one slot, kind 2 takes two, kind 3 gets a row of its
                // own, and kind 0 becomes 1 or 2 at random. Items of any other kind are dropped.
                int itemCountInRow = 0;
                DiscoverRow currentRow = null;

                while (c.moveToNext()) {

                    DiscoverItem item = new DiscoverItem(c);

                    // headline ads
                    if(item.kind == 3) {

                        // add the current row
                        if(currentRow != null) {
                            rows.add(currentRow);
                        }

                        // make headline row
                        DiscoverRow newRow = new DiscoverRow();
                        newRow.add(item);
                        rows.add(newRow);

                        // The next small or medium item starts a fresh row.
                        currentRow = null;
                        itemCountInRow = 0;

                    // fill the small pictures
                    } else if ((item.kind == 1) || (item.kind == 2)) {

                        if(currentRow == null) {
                            currentRow = new DiscoverRow();
                        }

                        // A kind 2 item needs two free slots. Example in portrait (2 slots): a
                        // kind 1 item makes the count 1. A following kind 2 item finds 1 not below
                        // 1, so the first row closes with one item and the kind 2 item starts a
                        // new row with count 2.
                        if((item.kind == 1) && (itemCountInRow < numItemsPerRow)) {
                            // just add item
                        } else if ((item.kind == 2) && (itemCountInRow < (numItemsPerRow - 1))) {
                            // just add item
                        } else {
                            // done with row
                            rows.add(currentRow);

                            // make and start a new row
                            currentRow = new DiscoverRow();
                            itemCountInRow = 0;
                        }

                        // add item
                        currentRow.add(item);
                        if ((item.kind == 1)){
                            itemCountInRow += 1;
                        } else {
                            itemCountInRow += 2;
                        }

                        // larger pictures
                    } else if (item.kind == 0) {
                        // Kind 0 items are rewritten to kind 1 or 2 here, so this path hands the
                        // adapter only kinds 1, 2 and 3.
                        if(currentRow == null) {
                            currentRow = new DiscoverRow();

                        }

                        // fill the row with random size
                        if(itemCountInRow < (numItemsPerRow - 1)) {
                            if(Math.random() < 0.5) {
                                item.kind = 1;
                                currentRow.add(item);
                                itemCountInRow += 1;
                                continue;
                            } else {
                                item.kind = 2;
                                currentRow.add(item);
                                itemCountInRow += 2;
                                continue;
                            }
                        } else if(itemCountInRow < numItemsPerRow) {
                            item.kind = 1;
                            currentRow.add(item);
                            itemCountInRow += 1;
                            continue;
                        } else {
                            rows.add(currentRow);
                            currentRow = new DiscoverRow();

                            if (Math.random() < 0.5) {
                                item.kind = 1;
                                itemCountInRow = 1;
                            } else {
                                item.kind = 2;
                                itemCountInRow = 2;
                            }

                            currentRow.add(item);
                            continue;
                        }
                    }
                }

                // add the current row
                if(currentRow != null) {
                    rows.add(currentRow);
                }

                c.close();

            } else {

                // make a list of the order the items should be added in
                String[] layoutArray = layouts.split(",");

                // Each list is sized to the record count, the most any one list can hold.
                final ArrayList<DiscoverItem> itemsSmall = new ArrayList(count);
                final ArrayList<DiscoverItem> itemsMedium = new ArrayList(count);
                final ArrayList<DiscoverItem> itemsLarge = new ArrayList(count);
                final ArrayList<DiscoverItem> itemsHeadline = new ArrayList(count);

                // the record index key for style
                int kindIndex = 6;
                while (c.moveToNext()) {
                    DiscoverItem item = new DiscoverItem(c);

                    // if there is content, add the item to its list. otherwise, discard it
                    if(item.content == null) {
                        // not a visible item; e.g.; bad group data
                        continue;
                    }

                    // Kinds other than 0 to 3 fall through the switch and are dropped.
                    switch(c.getInt(kindIndex)){
                        case 1: itemsSmall.add(item); break;
                        case 0: itemsLarge.add(item); break;
                        case 3: itemsHeadline.add(item); break;
                        case 2: itemsMedium.add(item); break;
                    }
                }

                c.close();

                Iterator<DiscoverItem> small = itemsSmall.iterator();
                Iterator<DiscoverItem> medium = itemsMedium.iterator();
                Iterator<DiscoverItem> large = itemsLarge.iterator();
                Iterator<DiscoverItem> header = itemsHeadline.iterator();

                // The small, medium and headline lists keep the loop going only when their token
                // appears in the pattern. Large items always keep it going, because tokens 1 and 2
                // both fall back to them.
                boolean isSmall = ArrayUtils.contains(layoutArray, String.valueOf(1));
                boolean isMedium = ArrayUtils.contains(layoutArray, String.valueOf(2));
                boolean isHeadline = ArrayUtils.contains(layoutArray, String.valueOf(3));

                // add all the items, in order
                int safetyCountDown = 0;
                // Each pass walks the whole pattern once. Example with "3,1,2" in portrait: each
                // pass adds one headline row, one row of up to two small items, then one row with
                // one medium item, and passes repeat while items remain.
                while((isSmall && small.hasNext()) || (isMedium && medium.hasNext()) || (isHeadline && header.hasNext()) || large.hasNext()) {

                    for (String layoutString : layoutArray) {
                        // Tokens other than 1, 2 and 3 add nothing.
                        int layout = Hashing.parseInt(layoutString, 1);
                        switch (layout) {
                            case 1:
                                fillRow(isLandscape, rows, small, large);
                                break;

                            case 2:

                                // Medium rows draw from the large items once the medium items run
                                // out.
                                Iterator<DiscoverItem> iter = medium.hasNext() ? medium : large;

                                // add a new row
                                if (iter.hasNext()){
                                    DiscoverRow row = new DiscoverRow();

                                    DiscoverItem item = iter.next();
                                    row.add(item);

                                    // add a second item
                                    if(isLandscape && iter.hasNext()) {
                                        iter = medium.hasNext() ? medium : large;
                                        row.add(iter.next());
                                    }
                                    rows.add(row);
                                }
                                break;

                            case 3:

                                // add a new row
                                if (header.hasNext()){
                                    DiscoverRow row = new DiscoverRow();

                                    DiscoverItem item = header.next();
                                    row.add(item);

                                    rows.add(row);
                                }
                                break;
                        }
                    }

                    // Caps the loop at 251 passes. The cap also ends the loop when the remaining
                    // items sit only in lists that no token of the pattern draws from.
                    safetyCountDown += 1;
                    if(safetyCountDown > 250){
                        break;
                    }
                }
            }


            return rows;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Builds one row of up to four slots in landscape or two otherwise, taking small items first
     * and large ones once the small items run out. Items without content or a serial use up a slot
     * but are not added, so a row can come out shorter. An empty row is not added and the method
     * returns true; otherwise it returns false.
     */
    private boolean fillRow(boolean isLandscape, ArrayList<DiscoverRow> rows, Iterator<DiscoverItem> small, Iterator<DiscoverItem> large) {
        Iterator<DiscoverItem> iter = small.hasNext() ? small : large;

        DiscoverRow row = new DiscoverRow();
        int countToAdd = isLandscape ? 4 : 2;
        for (int i = 0; i < countToAdd; i++) {
            if (iter.hasNext()){
                DiscoverItem item = iter.next();
                // don't create bad row, where the event in question has
                // no serial data and therefore isn't playable
                if(item.content != null && item.content.hasSerial()){
                    row.add(item);
                }

                // add another item
                if(small.hasNext()) {
                    iter = small;
                } else {
                    iter = large;
                }

            } else {
                break;
            }
        }

        // don't add non-existent items, if the row has no items
        if (row.items == null || row.items.isEmpty()) {
            return true;
        } else {
            rows.add(row);
        }
        return false;
    }

    private class DiscoverAdapter extends BaseAdapter {
        /**
         * Starts empty, so getCount returns 0 before the first load.
         */
        private List<DiscoverRow> items = Collections.emptyList();

        public void setItems(List<DiscoverRow> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types: positions divisible by 3 get type 0 and all others type 1. getView
            // rebuilds a recycled layout the same way for both.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position % 3 == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DiscoverRow row = (DiscoverRow) getItem(position);

            LinearLayout layout;
            // A recycled row is emptied and stripped of its background and click handling, because
            // headline rows and tile rows set these differently.
            if (convertView != null && convertView instanceof LinearLayout) {
                layout = (LinearLayout) convertView;
                layout.removeAllViews();
                ResourceUtils.setBackground(layout, null);
                layout.setOnClickListener(null);
                layout.setClickable(false);
            } else {
                layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.HORIZONTAL);
            }

            // Only the first row gets a top gutter.
            if(position == 0) {
                layout.setPadding(gutter, gutter, gutter, 0);
            } else {
                layout.setPadding(gutter, 0, gutter, 0);
            }

            // A headline row holds exactly one kind 3 item, and only AdBanner content draws
            // anything in it.
            boolean isAdBannerHeadline = row.items.size() == 1 && row.items.get(0).kind == 3;
            if(isAdBannerHeadline) {
                final DiscoverItem item = row.items.get(0);
                if (item.content instanceof AdBanner) {
                    final AdBanner banner = ((AdBanner) item.content);
                    // set background color
                    if (!TextUtils.isEmpty(item.backgroundColor)) {
                        Integer bgColor = ViewUtils.parseHexColor(item.backgroundColor);
                        if (bgColor != null) {
                            layout.setBackgroundColor(bgColor);
                        }
                    }

                    // add content
                    String type = banner.getText("ad_type");
                    String content = banner.getPictureUrl();
                    if (!TextUtils.isEmpty(content)) {
                        // "discover_anim" loads through ThemeManager.loadDrawable only. Other non-video
                        // types show an image only when the URL starts with "http".
                        if (TextUtils.equals(type, "discover_anim")) {
                            ImageView im = new ImageView(getAppContext());
                            im.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            im.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            im.setImageDrawable(ThemeManager.loadDrawable(getAppContext(), content));
                            layout.addView(im);
                        } else if (TextUtils.equals(type, "discover_video")) {
                            // native video
                            addVideo(layout, content);
                        } else {
                            // try to load image
                            if(content.startsWith("http")) {
                                ImageView im = new ImageView(getAppContext());
                                im.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                im.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                im.setImageDrawable(ThemeManager.loadDrawable(getAppContext(), content));
                                ImageUtils.ImageLoader.load(im, content).start();
                                layout.addView(im);
                            }
                        }
                    }

                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = banner.getName();
                            // A name starting with "/" is treated as an in-app path and posted as
                            // a Nav, and errors from building or posting it are logged. Anything
                            // else is opened as a URL through AppUtil.openUrl.
                            if(url != null && url.startsWith("/")) {
                                // open link into navigation
                                try {
                                    Nav nav = new Nav(url);
                                    ReplaceInfoUtil.post(nav);

                                } catch (Exception ex) {
                                    Logger.error(this, Logger.methodName(), ex);
                                }
                            } else {
                                AppUtil.openUrl(getAppContext(), banner.getName());
                            }
                        }
                    });
                }

            } else {

                // After the reset above the layout is empty here in every case, so one
                // discover_preview child is inflated per row item, and equal weights split the
                // width between them.
                if (layout.getChildCount() == 0) {
                    for (int i = 0; i < row.items.size(); i++) {
                        View v = getLayoutInflater(getArguments()).inflate(R.layout.discover_preview, layout, false);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        // The first tile has no left margin; later tiles are separated by
                        // listPadding.
                        if (i == 0) {
                            params.setMargins(0, 0, 0, listPadding);
                        } else {
                            params.setMargins(listPadding, 0, 0, listPadding);
                        }
                        layout.addView(v, params);
                    }
                }

                // Example: in portrait a one-item row gets kind 2 and the wide ratio, while a
                // two-item row gets kind 1 and the small-picture ratio. In landscape, two-item
                // rows are wide.
                int numItemsPerRow = getOrientation() == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;

                int kind;
                if (row.items.size() == numItemsPerRow){
                    kind = 2;
                } else {
                    kind = 1;
                }

                for (int i = 0; i < layout.getChildCount(); i++) {
                    View child = layout.getChildAt(i);
                    final DiscoverItem item = row.items.get(i);
                    FavoriteView favoriteView = (FavoriteView) child.findViewById(R.id.favorite);
                    favoriteView.bind(item.content, "btn_discover_favorite", getActivity());

                    // Every item with a parseable color sets the background of the whole row, so
                    // the last such item wins.
                    if (!TextUtils.isEmpty(item.backgroundColor)) {
                        Integer bgColor = ViewUtils.parseHexColor(item.backgroundColor);
                        if (bgColor != null) {
                            layout.setBackgroundColor(bgColor);
                        }
                    }

                    bindItem(child, item, kind);
                }
            }


            return layout;
        }

        /**
         * Adds a full-width DiscoverVideoView given the content string.
         */
        public void addVideo(LinearLayout layout, String content) {
            // native video
            DiscoverVideoView videoView = new DiscoverVideoView(getAppContext());
            videoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            videoView.setVideo(content);
            layout.addView(videoView);
        }

    }

    /**
     * Falls back to portrait when the fragment has no activity.
     */
    private int getOrientation() {
        return getActivity() != null ? getActivity().getResources().getConfiguration().orientation : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Fills one preview tile from item and returns the same view; a null item or null content
     * leaves the view untouched. A kind of 1 selects the small-picture aspect ratio, and any other
     * value selects the wide one.
     */
    private View bindItem(View view, final DiscoverItem item, int kind) {
        if (item == null || item.content == null) {
            return view;
        }

        ResizableImageView image = (ResizableImageView) view.findViewById(R.id.image);
        image.setFixedRatioFromString(getString(kind == 1 ? R.string.discover_small_pictures_fixed_ratio
                : R.string.wide_pictures_fixed_ratio));


        Drawable loadingPicture = ThemeManager.ThemeDrawableBuilder.of(getAppContext())
                .withResId(R.drawable.discover_placeholder)
                .build();

        // The placeholder is shown at once and is also passed to the loader for use while the
        // image loads.
        image.setImageDrawable(loadingPicture);

        ImageUtils.ImageLoader.load(image, item.imageUrl)
                .placeholder(loadingPicture)
                .fadeIn(false)
                .start();

        TextView title = (TextView) view.findViewById(R.id.title);
        if (!TextUtils.isEmpty(item.title)) {
            title.setText(item.title);
        } else {
            // With no title, only the title view's background is cleared.
            ResourceUtils.setBackground(title, null);
        }

        final View finalView = view;
        applyColorBar(item, view.findViewById(R.id.bottom_color_bar));
        // Friend favorites are counted only when the friend_share endpoint is enabled; otherwise
        // the count stays 0 and the badge is hidden.
        boolean shouldCheckForFriends = ApiEndpoint.friend_share.isEnabled();
        boolean shouldShowFriendCount = false;
        int friendCount = 0;
        if (shouldCheckForFriends) {
            FriendStore fStore = FriendStore.getInstance();
            friendCount = fStore.countFavorites(item.content.getSerial());
            if (friendCount > 0) {
                shouldShowFriendCount = true;
            }
        }

        updateFriendsCount(finalView, shouldShowFriendCount, friendCount);

        // quick play
        ImageView quickPlay = (ImageView) view.findViewById(R.id.quick_play);
        // Quick play shows only when hasMedia accepts the item's id and type. A running
        // video is stopped before the choices open.
        if (item.isPlayable()) {

            quickPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.content instanceof QuickPlay) {

                        if(videoPlayer.isPlaying()) {
                            videoPlayer.stop();
                        }
                        ((QuickPlay) item.content).showQuickPlayChoices(getActivity());
                    }
                }
            });

            quickPlay.setVisibility(View.VISIBLE);
        } else {
            quickPlay.setVisibility(View.GONE);
        }

        // Use of event types
        // Only event types with a bg color defined are considered
        View eventCountLayout = view.findViewById(R.id.discover_index_nb_events_layout);
        // The badge is shown only for event_type content that has a background color and a
        // non-null badge_text.
        if(item.content.getType().equals("event_type") && !TextUtils.isEmpty(item.backgroundColor)) {
            eventCountLayout.setVisibility(View.VISIBLE);
            TextView countView = (TextView) eventCountLayout.findViewById(R.id.discover_index_nb_events);
            String text = ((EventType)item.content).getText("badge_text");
            if (text != null) {
                countView.setText(text);
            } else {
                eventCountLayout.setVisibility(View.GONE);
            }
        } else {
            eventCountLayout.setVisibility(View.GONE);
        }

        // Tapping an AdBanner tile with a non-empty name reports a Click Through analytics event
        // with the navigation path, then opens the URL stored in the name. Any other content is
        // reloaded.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataObject content = item.content;

                // here we split ads UI from other design
                if (content instanceof AdBanner) {
                    // handle image/other click

                    Nav n = getNavigation();

                    // name is the field used to store the URL
                    String url = ((AdBanner) content).getName();

                    if (!TextUtils.isEmpty(url)) {
                        // report the click
                        postEvent(new AnalyticsEvent2(n.getPath(), "Click Through", url));
                        AppUtil.LinkOpener.createForActivity(getActivity(), url).open();
                    }

                } else {
                    content.reload();
                }
            }
        });

        return view;
    }


    /**
     * A count of zero or less always hides the badge, whatever show says. Only positive counts write
     * the text.
     */
    private void updateFriendsCount(View view, boolean show, int friendCount) {
        boolean shouldShowFriendCount = show;
        if (friendCount <= 0) {
            shouldShowFriendCount = false;
        } else {
            setFriendsCount(view, friendCount);
        }

        setFriendsVisible(view, shouldShowFriendCount);
    }

    /**
     * A null view is ignored; otherwise the count is written to txt_friends_count as decimal text.
     */
    private void setFriendsCount(View view, int friendCount) {
        if (view == null) {
            return;
        }

        TextView vTxt = (TextView) view.findViewById(R.id.txt_friends_count);
        vTxt.setText(String.valueOf(friendCount));
    }

    private void setFriendsVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }

        View vgFriendCount = view.findViewById(R.id.vg_friend_count);
        if (visible) {
            vgFriendCount.setVisibility(View.VISIBLE);
        } else {
            vgFriendCount.setVisibility(View.GONE);
        }
    }

    /**
     * The bar is shown only when bottomBarColor parses as a hex color; a missing or unparseable
     * value hides it.
     */
    private void applyColorBar(DiscoverItem item, View bottomBar) {
        Integer barColor = null;
        if (!TextUtils.isEmpty(item.bottomBarColor)) {
            barColor = ViewUtils.parseHexColor(item.bottomBarColor);
            if (barColor != null) {
                bottomBar.setBackgroundColor(barColor);
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
        if (barColor == null) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * One cursor record. content comes from columns 0 and 1, and kind is the raw style from column
     * 6, which the sort_order layout may rewrite.
     */
    protected class DiscoverItem {

        public DataObject content;
        public String title;
        public String imageUrl;
        public String contentId;
        public String contentType;
        public int kind;
        public String backgroundColor;
        public String bottomBarColor;

        private DiscoverItem(Cursor c) {
            // content can be null; the pattern layout, fillRow and bindItem check for that before
            // using the item.
            content = DataObject.createFromShortType(c.getString(0), c.getInt(1));

            title = c.getString(2);
            imageUrl = c.getString(3);
            contentId = c.getString(4);
            contentType = c.getString(5);
            kind = c.getInt(6);
            backgroundColor = c.getString(7);
            if(hasLeftImages) {
                bottomBarColor = c.getString(8);
            }
        }

        /**
         * Quick play needs QuickPlay content and a true result from QuickPlay.hasMedia for this id
         * and type.
         */
        public boolean isPlayable(){
            return content instanceof QuickPlay && QuickPlay.hasMedia(contentId, contentType);
        }
    }

    /**
     * A group of items shown as one list row. The list is created on the first add, so a row with
     * no items has null items, which fillRow checks.
     */
    private class DiscoverRow {

        private ArrayList<DiscoverItem> items;

        public void add(DiscoverItem item) {
            if (items == null) {
                items = new ArrayList<>(4);
            }
            items.add(item);
        }
    }


}
