package com.selbero.azimov.model2;

/**
 * A document attached to an item: its file name, id, size text and download URL.
 */
public class Resource {

    private final String name;
    private final String id;
    private final String size;
    private String url;

    public Resource(String name, String id, String size) {
        this.name = name;
        this.id = id;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return name;
    }

    /**
     * Shown as the document's title: its file name.
     */
    public String getTitle() {
        return name;
    }

    /**
     * Shown under the title: the file size, e.g. "4 MB".
     */
    public String getSubtitle() {
        return size;
    }
}
