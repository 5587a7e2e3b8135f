/*
 * Maps each notification type to the lowercase payload string that identifies it. toString returns
 * that string, and fromString reverses the lookup case-insensitively. fromString gives null, not
 * EMPTY, for null or unknown text.
 */
package com.ixrelia.mobile.PushNotificationFcm;

public enum NotificationType {
    // Notification Payload keys for retrieving data based on type

    LATEST_ANNOUNCEMENTS       ("announcements"),
    BIRTHDAYS                  ("birthday"),
    WEDDING_ANNIVERSARY        ("anniversary"),
    EVENTS                     ("event"),
    CONVERSATION               ("conversation"),
    CONVERSATION_CHATS         ("conversation-chat"),
    PROFILE_EDIT_CONFIRMATION  ("profile-approved"),
    GENERAL                    ("general"),
    ALBUM                      ("gallery-album"),
    EMPTY                      ("empty");

    private final String text;

    NotificationType(final String notificationType) {
        text = notificationType;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Linear scan over every constant. For example, "EVENT" and "event" both give EVENTS, while
     * "events" gives null.
     */
    public static NotificationType fromString(String text) {
        if (text != null) {
            for (NotificationType b : NotificationType.values()) {
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
            }
        }
        return null;
    }
}
