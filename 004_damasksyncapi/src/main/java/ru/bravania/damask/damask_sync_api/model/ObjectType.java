/*
 * Pairs each object type with its snake_case text. fromString returns the constant whose text
 * equals the input ignoring case, so "USER_GROUP" gives USER_GROUP, and unknown or null input
 * gives null.
 */
package ru.bravania.damask.damask_sync_api.model;

/**
 * Object types with their text names
 */
public enum ObjectType {
    USER("user"),
    USER_GROUP("user_group"),
    TOKEN_GROUP("token_group");

    private String text;

    ObjectType(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public static ObjectType fromString(String text) {
        for (ObjectType b : ObjectType.values()) {
            if (b.text.equalsIgnoreCase(text)) {
                return b;
            }
        }
        return null;
    }
}
