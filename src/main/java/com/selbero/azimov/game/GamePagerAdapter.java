package com.selbero.azimov.game;

import com.selbero.azimov.services.AttendeeApi;

import java.util.ArrayList;

public class GamePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private ArrayList<GameTab> gameEntries;

    /**
     * Constructor that requires a fragment manager and the backing game tabs
     *
     * @param fm the fragment manager to pass to the super constructor
     * @param sections the backing game tabs
     */
    public GamePagerAdapter(androidx.fragment.app.FragmentManager fm, ArrayList<GameTab> sections) {
        super(fm);
        this.gameEntries = sections;
    }

    @Override
    public int getCount() {
        // Returns 1 when logged out, matching the single GameLoginFragment from getItem; logged in,
        // the entry count, which may be 0.
        return isLoggedIn() ? gameEntries.size() : 1;
    }

    private boolean isLoggedIn() {
        return AttendeeApi.getInstance().isLoggedIn();
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        // Falls back to GameLoginFragment when logged out or when there are no entries.
        return (isLoggedIn() && !gameEntries.isEmpty()) ? gameEntries.get(position).createFragment() : new GameLoginFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (isLoggedIn() && !gameEntries.isEmpty()) {
            return gameEntries.get(position).getLabel();
        } else {
            return "";
        }
    }

    /**
     * Sets games entries.
     *
     * @param gameEntries games entries
     */
    public void setGameEntries(ArrayList<GameTab> gameEntries) {
        // Keeps the caller's list itself, not a copy, so later changes to it show through.
        this.gameEntries = gameEntries;
        // Refresh the pager adapter
        notifyDataSetChanged();
    }
}
