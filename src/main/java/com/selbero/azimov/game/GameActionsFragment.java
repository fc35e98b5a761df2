/*
 * Shows one ActionGroup's actions in a four-column grid and opens the action screen for a tapped
 * item. The group arrives as a Parcelable argument through newInstance and is read in onCreate.
 * onViewCreated then hands its actions to the adapter. Later ItemHolder events received through
 * the Otto @Subscribe method replace the group when their item has the same key.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.fragments.NavigationFragment;
import com.selbero.azimov.util.ReplaceInfoUtil;

public class GameActionsFragment extends NavigationFragment {
    private static final String ARG_GAME_TAB_ACTIONS = "ARG_GAME_TAB_ACTIONS";

    private ActionGroup tab;
    private GameActionsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_actions, container, false);
    }

    public static GameActionsFragment newInstance(ActionGroup tab) {
        GameActionsFragment fragment = new GameActionsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_GAME_TAB_ACTIONS, tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This requires the fragment to have been created with newInstance; otherwise getArguments
        // returns null and this call throws.
        tab = getArguments().getParcelable(ARG_GAME_TAB_ACTIONS);
    }

    @Override
    public boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_game_actions_grid);
        adapter = new GameActionsAdapter(tab.getActions());
        // The footer adds one empty, invisible cell after the last action.
        adapter.setShowFooter(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getAppContext(), 4));
        recyclerView.setAdapter(adapter);

        adapter.setOnActionClickListener(new GameActionsAdapter.OnActionClickListener() {
            @Override
            public void onClick(GameAction action) {
                Nav nav = new Nav("/game_action");
                // The tapped action's key becomes the serial of a Nav to "/game_action", which
                // ReplaceInfoUtil then posts.
                nav.setSerial(action.getKey());
                ReplaceInfoUtil.post(nav);
            }
        });
    }
    
    @com.squareup.otto.Subscribe
    public void onGameTabUpdated(ItemHolder gameTabHolder) {
        // ignore updates once the fragment is no longer attached
        if (getActivity() == null)
            return;

        // Events may carry any tab, so only one whose key matches this fragment's group is
        // applied.
        if (!(tab.getKey().equals(gameTabHolder.getItem().getKey())))
            return;

        // The cast assumes an item with a matching key is always an ActionGroup.
        this.tab = (ActionGroup) gameTabHolder.getItem();
        adapter.setActions(tab.getActions());
        // This call is needed because setActions only swaps the list and does not refresh the
        // grid.
        adapter.notifyDataSetChanged();
    }
}
