/*
 * Checks the note sync in both directions. A note on object 2 in category "event_type" is placed
 * on the server as if from another device, and a local "event" note is saved. The sync from
 * Product then runs, and the test waits until the server's note appears locally and confirms the
 * local note reached the server.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.pritelor.core.product.Product;
import com.selbero.azimov.model2.favorites.NotesStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The note sync of a logged-in user: the notes sent, the server's merged into the notes store. */
@RunWith(RobolectricTestRunner.class)
public class NoteSyncTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    private static String noteOf(String category, long objectId) {
        Cursor notes = NotesStore.getNotesCursor();
        try {
            while (notes.moveToNext()) {
                // Columns are read by index (1 category, 2 object id, 3 text, 5 active flag); only
                // active notes match, and the first match wins.
                if (category.equals(notes.getString(1)) && notes.getLong(2) == objectId && notes.getInt(5) == 1) {
                    return notes.getString(3);
                }
            }
            return null;
        } finally {
            notes.close();
        }
    }

    @Test
    public void notesAreSentAndTheServersMergedBack() throws Exception {
        FavoriteSyncTest.logInAsSampleUser(app);
        // another device of the same user wrote a note on speaker 2
        FavoriteSyncTest.upload(app, "v1/note/sync/", "{\"notes\":{\"index_list\":[{\"object_id\":2,"
                + "\"note\":\"Ask for the slides\",\"timestamp\":\"2027-05-01T10:00:00Z\",\"active\":1}]}}");
        NotesStore.saveNote("event", 1, "Bring a laptop", 1, "2027-05-02T08:00:00Z");

        // The call takes no callback, so the end of the sync is detected below by polling for the
        // merged note.
        Product.getInstance().getNoteSync().sync();

        ContentServerFixture.await("the server's note merged", () -> noteOf("event_type", 2) != null);
        assertTrue("Ask for the slides".equals(noteOf("event_type", 2)));
        assertTrue("Bring a laptop".equals(noteOf("event", 1)));
        // An upload of "{}" returns the server's notes, which must now hold the locally written
        // text.
        assertTrue(FavoriteSyncTest.upload(app, "v1/note/sync/", "{}").contains("Bring a laptop"));
    }
}
