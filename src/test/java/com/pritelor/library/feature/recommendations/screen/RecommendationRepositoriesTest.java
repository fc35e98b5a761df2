package com.pritelor.library.feature.recommendations.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritelor.core.product.Product;
import com.pritelor.library.feature.recommendation.AttendeeItem;
import com.pritelor.library.feature.recommendation.AttendeeQuery;
import com.pritelor.library.feature.recommendation.CellInfo;
import com.pritelor.library.feature.recommendation.QueryOptions;
import com.pritelor.library.feature.recommendation.QueryResult;
import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The matches screen's sources: the server's matches are kept in the user database, and hidden ones stay out. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationRepositoriesTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    private static List<String> ids(QueryResult result) {
        List<String> ids = new ArrayList<>();
        for (AttendeeItem item : result.getItems()) {
            ids.add(item.getId() + " " + item.getKind());
        }
        return ids;
    }

    /** The sample user logged in and the screen's repositories. */
    private FeatureComponent.Repositories loggedInSources() throws Exception {
        SampleLogin.logIn(app);
        // the user database is open, as after the app's start (its store opens it on a background thread)
        UserDatabase.getInstance().getWritableDatabase();
        return Product.getInstance().getScreen(FeatureComponent.class).getRepositories();
    }

    @Test
    public void serverMatchesAreCachedAndHiddenOnesLeftOut() throws Exception {
        FeatureComponent.Repositories sources = loggedInSources();
        AttendeeQuery query = new AttendeeQuery(null, Collections.singletonList(new CellInfo("a", "a")), new QueryOptions(null));

        // the cache first (empty), then the server's matches, best first
        List<QueryResult> first = sources.getSearchService().search(query).toList().blockingGet();
        assertTrue(first.get(0).getItems().isEmpty());
        assertEquals(Arrays.asList("1801 tag", "1302 tile", "1802 tile", "1301 tag", "1800 cell"), ids(first.get(1)));
        assertEquals(Arrays.asList("Navigation", "Sailing"), first.get(1).getItems().get(0).getTags());

        sources.getMatchRepository().hideMatches(first.get(1).getItems().subList(0, 1)).blockingAwait();
        List<QueryResult> again = sources.getSearchService().search(query).toList().blockingGet();
        assertEquals(Arrays.asList("1302 tile", "1802 tile", "1301 tag", "1800 cell"), ids(again.get(0)));
        assertEquals(ids(again.get(0)), ids(again.get(1)));
    }

    @Test
    public void cachedMatchWithoutTagsHasNoTags() throws Exception {
        FeatureComponent.Repositories sources = loggedInSources();
        AttendeeQuery query = new AttendeeQuery(null, Collections.singletonList(new CellInfo("a", "a")), new QueryOptions(null));
        sources.getSearchService().search(query).toList().blockingGet();

        // the cell (same category, no shared tags) as the cache gives it back
        AttendeeItem cell = sources.getSearchService().search(query).blockingFirst().getItems().get(4);
        assertEquals("1800 cell", cell.getId() + " " + cell.getKind());
        assertEquals(0, cell.getTags().size());
    }
}
