/*
 * Wraps a plain title as a data object whose id is the title's hash code and that has no table.
 */
package com.selbero.azimov.model2;

public class TitleItem extends DataObject {
    public TitleItem(String title) {
        super(title.hashCode());
        this.name = title;
    }

    @Override
    public String getTableName() {
        throw new RuntimeException("Title Object is not backed by the database");
    }

    @Override
    protected void loadFields() {

    }
}
