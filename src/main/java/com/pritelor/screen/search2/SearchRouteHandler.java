/*
 * Maps a Nav to a search screen: only the "/search_results" path is handled, and its search-type
 * code picks the fragment.
 */
package com.pritelor.screen.search2;

import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.AttendeeApi;

/**
 * Determines which type of fragment to create based on the Nav object, and returns it.
 */
public class SearchRouteHandler implements RouteHandler {
    @Override
    public SearchScreen createScreen(Nav nav) {
        if ("/search_results".equals(nav.getPath())) {
            // Codes other than these four give null, as does any other path. The attendee code "a"
            // also gives null unless the attendee API is ready for use and can sync.
            switch (nav.getSearchType()) {
                case "e":
                    return new EventSearchFragment();
                case "et":
                    return new EventTypeSearchFragment();
                case "v":
                    return new VenueSearchFragment();
                case "a":
                    AttendeeApi attendeeApi = AttendeeApi.getInstance();
                    if (attendeeApi.isReadyForUse() && attendeeApi.canSync()) {
                        return new SearchAttendeeFragment();
                    }
                    break;
            }
        }

        return null;
    }
}
