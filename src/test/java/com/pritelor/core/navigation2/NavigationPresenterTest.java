package com.pritelor.core.navigation2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritelor.core.menu.BaseMenuItem;
import com.pritelor.core.product.Product;
import com.pritelor.core.sync.DefaultRoleStore;
import com.pritelor.core.sync.Role;
import com.pritelor.core.sync.RolesTable;
import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SyncLoginRequest;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The side menu as the drawer gets it (BaseMenuItem's presenter over the sample event database):
 * an item with rows in navigation_roles is shown only to a logged-in user holding one of its roles.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationPresenterTest {

    /** The sample event database opened as the Loader opens it, with the content server stand-in. */
    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Before
    public void restrictAnItemToARole() {
        // "My Favorites" (item 4) is for role 7 only, in this test's copy of the database
        Database.getOpenDatabase().getDatabase().execSQL(
                "INSERT INTO navigation_roles (id, navigation_id, role_id) VALUES (?, ?, ?)",
                new Object[]{1, 4, 7});
    }

    /** The menu's item titles in order, as the drawer's presenter reads them. */
    private static List<String> menuTitles() {
        return Product.getInstance().getComponent(BaseMenuItem.class).observeNavigation()
                .blockingFirst()
                .groupedSections()
                .concatMap(group -> group.concatMap(items -> items))
                .map(MenuItemSource::getTitle)
                .toList()
                .blockingGet();
    }

    /** Logs in as the login dialog does, and waits for the answer. */
    private void logIn(String user, String password) throws InterruptedException {
        AtomicReference<Boolean> loggedIn = new AtomicReference<>();
        SyncLoginRequest.login(app.context, new SyncLoginRequest.LoginCallback() {
            @Override
            public void onResult(boolean ok, int responseCode) {
                loggedIn.set(ok);
            }

            @Override
            public void onFailure() {
                loggedIn.set(false);
            }
        }, user, password, true);
        ContentServerFixture.await("the login", () -> loggedIn.get() != null);
        assertTrue("login of " + user, loggedIn.get());
    }

    /** The login's roles are stored off the main thread after its answer. */
    private static boolean hasStoredRole(String roleId) {
        UserDatabase database = UserDatabase.getInstance();
        database.withDatabase(new RolesTable());
        for (Role role : new DefaultRoleStore(database.getWritableDatabase()).getRoles().toList().blockingGet()) {
            if (role.getId().equals(roleId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void roleRestrictedItemIsShownOnceLoggedInWithTheRole() throws Exception {
        assertFalse(AttendeeApi.getInstance().isLoggedIn());
        assertEquals(List.of("Schedule", "Speakers & Exhibitors", "Venues", "About the Event", "About this App",
                "Messages", "Social Wall", "Photo Postcard", "Live Polls"), menuTitles());

        app.server.addUser("ada", "secret").roles.put("7", "Staff");
        logIn("ada", "secret");
        ContentServerFixture.await("the user's role", () -> hasStoredRole("7"));

        assertEquals(List.of("Schedule", "Speakers & Exhibitors", "Venues", "My Favorites", "About the Event",
                "About this App", "Messages", "Social Wall", "Photo Postcard", "Live Polls"), menuTitles());
    }

    @Test
    public void roleRestrictedItemStaysHiddenForOtherRoles() throws Exception {
        app.server.addUser("bo", "secret").roles.put("8", "Guest");
        logIn("bo", "secret");
        ContentServerFixture.await("the user's role", () -> hasStoredRole("8"));

        assertTrue(AttendeeApi.getInstance().isLoggedIn());
        assertFalse(menuTitles().contains("My Favorites"));
    }

    private static MenuItemSource firstItem() {
        return Product.getInstance().getComponent(BaseMenuItem.class).observeNavigation()
                .blockingFirst().firstItem().blockingGet();
    }

    @Test
    public void firstItemIsTheOneMarkedDefaultSelectionElseTheFirst() {
        String update = "UPDATE navigation_item SET link = ? WHERE serial = ?";
        Database.getOpenDatabase().getDatabase().execSQL(update, new Object[]{"/schedule", 1});
        Database.getOpenDatabase().getDatabase().execSQL(update, new Object[]{"/venues?default_selection=1", 3});
        assertEquals("Venues", firstItem().getTitle());

        Database.getOpenDatabase().getDatabase().execSQL(update, new Object[]{"/venues", 3});
        assertEquals("Schedule", firstItem().getTitle());
    }
}
