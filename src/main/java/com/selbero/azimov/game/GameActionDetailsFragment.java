/*
 * Shows one game action: its picture, points, label, HTML description, a grid of its visible
 * children, a uses badge and a bottom bar of game links. The action is looked up on first use by
 * the navigation serial through GameApi and cached. If the lookup fails, an empty action is used
 * so the views can still be filled. Tapping a child navigates to "/game_action" with the child's
 * key. Joining goes through GameJoiner, whose camera permission result comes back to
 * onRequestPermissionsResult. On resume, a scanner code stored in preferences is submitted and
 * then removed.
 */
package com.selbero.azimov.game;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.config.AppSettings;
import com.pritelor.config.InfoConfig;
import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.NavigationFragment;
import com.selbero.azimov.model2.BottomBarItem;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.permission.PermissionHelper;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.ImageUtils.ImageLoader;
import com.selbero.azimov.view.BottomBarView;

import java.util.ArrayList;

/**
 * Shows details for a game action.
 */
public class GameActionDetailsFragment extends NavigationFragment {

    /**
     * The action
     */
    private GameAction action;

    /**
     * The camera permission
     */
    private PermissionHelper cameraPermission = new PermissionHelper(Manifest.permission.CAMERA);
    
    /**
     * The game joiner utility class
     */
    private GameJoiner gameJoiner = new GameJoiner();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_action_details, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getAction() caches its result, so this view setup, the badge and the options menu all
        // use the same instance.
        final GameAction action = getAction();

        // load the picture
        ImageLoader.load(((ImageView) view.findViewById(R.id.game_action_details_picture)), action.getImageUrl())
                .placeholder(ViewUtils.PlaceholderType.GENERIC)
                .start();

        // value
        TextView pointsValueView = view.findViewById(R.id.game_action_details_value_points);
        Integer points = action.getPoints();
        // Points show only when they are positive and game points are enabled; null, zero or
        // negative points hide the view.
        if (points != null && points > 0 && AppSettings.isGamePointsEnabled()) {
            Integer pointsTextColor =
                    ThemeManager.ThemeIntBuilder.of(getActivity())
                            .withResId(R.color.game_action_details_value_points)
                            .getInt();
            if (pointsTextColor != null) {
                pointsValueView.setTextColor(pointsTextColor);
            }
            // points chooses the plural form and is also the format argument, so 1 and 5 can read
            // differently, for example "1 point" and "5 points".
            pointsValueView.setText(getActivity().getResources().getQuantityString(
                    R.plurals.game_action_details_value_points, points, points));
        } else {
            pointsValueView.setVisibility(View.GONE);
        }

        // label
        ((TextView) view.findViewById(R.id.game_action_details_label)).setText(action.getLabel());

        // description
        TextView descriptionView = ((TextView) view.findViewById(R.id.game_action_details_description));
        ViewUtils.setHtmlText(action.getDescription(), descriptionView);
        
        // children
        RecyclerView ratv = view.findViewById(R.id.rv_game_action_details_children);
        // Two columns in the landscape master pane, four otherwise (see getSpanCount).
        ratv.setLayoutManager(new GridLayoutManager(getAppContext(), getSpanCount()));

        ArrayList<GameAction> children = action.getVisibleChildren();
        // A null list or one with no visible children hides the grid completely.
        if (children == null || children.isEmpty()) {
            ratv.setVisibility(View.GONE);
        } else {
            ratv.setVisibility(View.VISIBLE);
            GameActionsAdapter actionsAdapter = new GameActionsAdapter(children);
            ratv.setAdapter(actionsAdapter);
            // The click leads to openAction, which navigates by the child's key and not by the
            // object.
            actionsAdapter.setOnActionClickListener(GameActionDetailsFragment::openAction);
        }
        

        // setup the count badge
        TextView countBadge = ((TextView) view.findViewById(R.id.game_action_details_count_badge));
        String labelText = getAction().getUsesLabel();
        
        // The badge shows only when getUsesLabel gives text, for example "2/5". It stays hidden
        // when there is no user, no count, or maxUses is 1.
        if(!TextUtils.isEmpty(labelText)) {
         
            countBadge.setText(labelText);
            countBadge.setVisibility(View.VISIBLE);
            // Each theme color is optional; a null result leaves the layout's color in place.
            Integer backgroundColor = ThemeManager.ThemeIntBuilder.of(getContext())
                    .withResId(R.color.game_action_count_badge_bgColor).getInt();
            if(backgroundColor != null) {
                countBadge.setBackgroundColor(backgroundColor);
            }
            Integer textColor = ThemeManager.ThemeIntBuilder.of(getContext())
                    .withResId(R.color.game_action_count_badge_textColor).getInt();

            if(textColor != null) {
                countBadge.setTextColor(textColor);
            }
        } else {
            countBadge.setVisibility(View.GONE);
        }
        
        setupBottomBar(view);
    }

    private static void openAction(GameAction source) {
        final Nav nav = new Nav("/game_action");
        // The key is sent as the serial, the same value getAction() reads through
        // readNavigationArg().getSerial() to find an action.
        nav.setSerial(source.getKey());
        ReplaceInfoUtil.post(nav);
    }
    
    /**
     * The number of spans
     * @return the span count for the children grid
     */
    private int getSpanCount() {
        // The narrower master pane in landscape gets fewer, wider cells.
        if(AppUtil.isLandscapeMasterPane(getActivity(), getPanelMode())) {
            return 2;
        }
        
        return 4;
    }

    private void setupBottomBar(final View view) {
        BottomBarView bbv = ViewUtils.findView(view, R.id.bbv_bottom_bar);
        bbv.setVisibility(View.VISIBLE);

        // Clearing first means a second onViewCreated call does not add the items twice.
        bbv.clear();

        // Items are built in the order rules, enter and leaderboard, and each only when its
        // setting is on.
        if (AppSettings.isGameRulesEnabled()) {
            new BottomBarItem.Builder(
                    getString(R.string.game_rules),
                    null)
                    .setClickListener(GameActionDetailsFragment::openRules)
                    .setBar(bbv)
                    .build();
        }

        if (AppSettings.isGameCodeEntryEnabled()) {
            // The enter button needs both code entry and the add button to be enabled.
            if (AppSettings.isGameAddButtonEnabled()) {
                new BottomBarItem.Builder(
                        getString(R.string.game_enter_button_title),
                        getResources().getDrawable(R.drawable.game_add_button))
                        .setClickListener(this::onJoinClicked)
                        .setBar(bbv)
                        .build();
            }
        }

        if (AppSettings.isGameLeaderboardEnabled()) {
            new BottomBarItem.Builder(
                    getString(R.string.game_leaderboard),
                    null)
                    .setClickListener(GameActionDetailsFragment::openLeaderboard)
                    .setBar(bbv)
                    .build();
        }
    }

    private static void openRules(View v) {
        ReplaceInfoUtil.post(new Nav("/game_rules"));
    }

    /**
     * Called when the join button is clicked
     *
     * @param v The view
     */
    private void onJoinClicked(View v) {
        // The fragment is passed so a camera permission request made by GameJoiner returns its
        // result to this fragment's onRequestPermissionsResult.
        gameJoiner.join(getContext(), cameraPermission, this);
    }

    private static void openLeaderboard(View v) {
        ReplaceInfoUtil.post(new Nav("/leaderboard"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // add the menu
        setHasOptionsMenu(true);
    }

    /**
     * Get the action to show information for
     *
     * @return The action
     */
    private GameAction getAction() {
        // The lookup runs only while no action is cached; later calls return the field.
        if (action == null) {
            String key = readNavigationArg().getSerial();
            action = GameApi.getInstance().getAction(key);
        }

        // fall back to an empty action
        if (action == null) {
            // The fallback is cached too, so a failed lookup is not tried again for the life of
            // this fragment.
            action = new GameAction();
        }

        return action;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final GameAction action = getAction();
        // Only actions with a user get the share menu.
        if (action.hasUser()) {
            inflater.inflate(R.menu.share_menu, menu);
            ActionProvider item = MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_share));

            // Placeholders in the share template are replaced. For example, "Got {:label:} at
            // {:INFO_event_name:}" with the label "Quiz" becomes "Got Quiz at " followed by the
            // event name.
            String message = Strings.gameRewardGeneralShareMsg().replace("{:label:}", action.getLabel()).replace("{:INFO_event_name:}", InfoConfig.getEventName());

            // If the provider is not a ShareActionProvider, the item is still inflated but has no
            // share intent.
            if (item instanceof ShareActionProvider) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, action.getLabel());
                shareIntent.setType("text/plain");
                ((ShareActionProvider) item).setShareIntent(shareIntent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // GameJoiner asks for the camera with CAMERA_REQUEST. A grant resumes the join flow, and a
        // refusal opens the app settings.
        if (requestCode == GameJoiner.CAMERA_REQUEST) {
            if (cameraPermission.allGranted(grantResults)) {
                gameJoiner.onCameraPermissionGranted();
            } else {
                cameraPermission.openAppSettingsWithRequest(getActivity(), requestCode);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // see if there is a scanner entry
        String code = Preferences.getInstance().getString("pref_scanner_code", "");

        // The stored code is submitted once. The preference is removed right after whether or not
        // a code was found, so it is not sent again on the next resume.
        if (AppUtil.isNotEmpty(code)) {
            new GameCodeSubmitter().submit(code);
        }

        // always clear
        Preferences.getInstance().remove("pref_scanner_code");
    }

    @Override
    protected boolean shouldApplyBackground() {
        return true;
    }
}
