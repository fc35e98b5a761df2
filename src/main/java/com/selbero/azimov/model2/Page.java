/*
 * Lazily loads a page's name and content and manages cached HTML files per page. The constructor
 * picks a hydrator once. With a page_image table, the join query also collects the page's images
 * and puts their paths in place of {:page_img_N:} placeholders; otherwise only name and content
 * are read. loadFields runs the chosen hydrator. HTML files live in an html_pages folder under the
 * cache path.
 */
package com.selbero.azimov.model2;

import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.SQLException;

public class Page extends DataObject {

    private String content;

    /**
     * Simple page hydrator
     */
    private final CursorQuery plainHydrator = new CursorQuery(
            "SELECT name, content FROM page WHERE page.serial = ?1 "
    ) {
        @Override
        protected String describe(DataObject d)
        {
            return "hydrate( " + d.getSerial() + " )";
        }

        @Override
        protected void readRow(DataObject d, Cursor cursor) throws SQLException {
            Page h = (Page) d;
            h.name = DbHelper.getStringOrDefault(cursor, 0, null);
            h.content = DbHelper.getStringOrDefault(cursor, 1, null);
        }
    };

    /**
     * Hydrator which allows replacement of {:page_img_0:} style strings
     * in the content.
     */
    private final CursorQuery imageHydrator = new CursorQuery (
        "SELECT name, content, page_image.serial, page_image.image FROM page LEFT JOIN page_image "
        + "ON page.serial=page_image.page_serial where page.serial = ?1 "
    ) {

        // These indexes follow the SELECT list order; changing the query's columns means changing
        // them.
        private final int imageIdColumn = 2;
        private final int imagePathColumn = 3;

        @Override
        protected String describe(DataObject d)
        {
            return "hydrate( " + d.getSerial() + " )";
        }

        @Override
        protected void readRow(DataObject d, Cursor cursor) throws SQLException {

            Page _d = (Page) d;
            _d.name = DbHelper.getStringOrDefault(cursor, 0, null);
            _d.content = DbHelper.getStringOrDefault(cursor, 1, null);

            // The current row is read before any move, and because of the LEFT JOIN a page without
            // images still supplies this row, with null image columns.
            int imageId = cursor.getInt(imageIdColumn);
            String imagePath = cursor.getString(imagePathColumn);

            final List<PageImage> pageImages = new ArrayList<PageImage>();
            pageImages.add(new PageImage(imageId, imagePath));

            // The loop drains every remaining join row in this one call; each row repeats the
            // page's name and content with a different image.
            while (cursor.moveToNext()) {

                imageId = cursor.getInt(imageIdColumn);
                imagePath = cursor.getString(imagePathColumn);
                pageImages.add(new PageImage(imageId, imagePath));
            }

            // Placeholders are replaced only when there is content, one image tag at a time.
            if (!TextUtils.isEmpty(_d.content)) {
                for (PageImage img : pageImages)
                {
                    _d.content = img.replacePlaceholder(content);
                }
            }
        }
    };

    /**
     * Extracted images
     */
    private class PageImage {

        private String path;
        private int imageId;

        public PageImage(int imageId, String path) {
            this.imageId = imageId;
            this.path = path;
        }

        private String imageTag()
        {
            // With imageId 3 the tag is {:page_img_3:}.
            return "{:page_img_" + imageId + ":}";
        }

        public String replacePlaceholder(String content)
        {
            // An image with a null path leaves its tag untouched; otherwise every occurrence of
            // the tag is replaced.
            return (path != null) ? content.replace(imageTag(), path) : content;
        }
    }

    private DataObject.CursorQuery hydrator = null;

    public Page(long serial) {
        super(serial);

        // Hydrate the images if there is a page image table
        if (DbHelper.tableExists(Database.getOpenDatabase(), "page_image"))
        {
            hydrator = imageHydrator;
        }
        else
        {
            hydrator = plainHydrator;
        }
    }

    @Override
    protected final void loadFields() {

        hydrator.load(this);
    }

    public String getContent() {
        ensureLoaded();
        return content;
    }

    private static File getHtmlPagesDir() {

        File dir = new File(StorageUtils.getCachePath(Controller.getAppContext()), "html_pages");
        // The folder is created on first use.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getHtmlFile() {

        // Serial 42 maps to html_pages/42.html; the file itself is not created here.
        return new File(getHtmlPagesDir(), getSerial() + ".html");
    }

    public static void clearHtmlPages()
    {
        // The whole folder is deleted; the next call to getHtmlPagesDir recreates it empty.
        FileUtils.deleteRecursive(getHtmlPagesDir());
    }

    @Override
    public String getTableName() {
        return "page";
    }
}
