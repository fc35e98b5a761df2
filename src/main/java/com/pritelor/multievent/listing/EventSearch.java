/*
 * Marks a transformer that turns query strings into matching event records.
 */
package com.pritelor.multievent.listing;

import com.pritelor.multievent.store.EventRecord;

import io.reactivex.FlowableTransformer;

public interface EventSearch extends FlowableTransformer<String, EventRecord> { }
