/*
 * Holds a header title as one kind of EventListItem.
 */
package com.pritelor.multievent.view

data class EventHeaderViewModel(val title: String) : EventListItem
