package com.selbero.azimov.detail.section;

import java.util.Map;

/**
 * A section whose values are edited: it gives the edited values by field name.
 */
public interface MapProvider {

    Map<? extends String, ? extends String> toMap();
}
