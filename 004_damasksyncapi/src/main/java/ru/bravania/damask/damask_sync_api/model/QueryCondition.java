/*
 * Search conditions whose text equals the constant name; Jackson writes that text as the JSON
 * value and toString returns it. fromString matches ignoring case, so "contains" gives CONTAINS,
 * and unmatched or null input gives null.
 */
package ru.bravania.damask.damask_sync_api.model;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Search conditions for queries
 */
public enum QueryCondition {
    EQUALS("EQUALS"),
    STARTS_WITH("STARTS_WITH"),
    CONTAINS("CONTAINS"),
    ENDS_WITH("ENDS_WITH"),
    LIKE("LIKE");

    private String text;

    QueryCondition(String text) {
        this.text = text;
    }

    @JsonValue
    public String getText() {
        return this.text;
    }

    public static QueryCondition fromString(String text) {
        for (QueryCondition b : QueryCondition.values()) {
            if (b.text.equalsIgnoreCase(text)) {
                return b;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return text;
    }
}
