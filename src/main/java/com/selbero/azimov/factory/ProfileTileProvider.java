package com.selbero.azimov.factory;

import com.selbero.azimov.model2.tiles.ProfileTile;

import java.util.List;

/**
 * Gives the tiles of the attendee's profile screen.
 */
public interface ProfileTileProvider {

    List<ProfileTile> getProfileTiles();
}
