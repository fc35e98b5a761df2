package com.pritelor.analytics.event;

/**
 * A category and action prepared ahead, from which events are created when the thing happens.
 */
public class EventTemplate {

    private final String category;
    private final String action;
    private final String label;
    private final String value;

    public EventTemplate(String category, String action, String label, String value) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Creates the event.
     *
     * @param label the label, or null
     * @param actionId the id of the action that happened
     * @param message the message it showed
     * @return the event, labelled with the given label, the action id and the message
     */
    public AnalyticsEvent create(String label, String actionId, String message) {
        final StringBuilder text = new StringBuilder();
        if (label != null) {
            text.append(label).append(' ');
        }
        text.append("Act:").append(actionId).append(" Msg:").append(message);
        if (value != null) {
            text.append(" Val:").append(value);
        }
        return new AnalyticsEvent(category, action, text.toString());
    }
}
