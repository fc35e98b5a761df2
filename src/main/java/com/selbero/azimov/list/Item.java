package com.selbero.azimov.list;

import java.util.Date;

/**
 * One entry of the agenda list; entries are ordered by their date.
 */
public interface Item {

    /**
     * @return when the entry takes place; may be null
     */
    Date getDate();
}
