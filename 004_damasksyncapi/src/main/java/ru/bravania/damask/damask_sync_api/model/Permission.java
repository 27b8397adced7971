package ru.bravania.damask.damask_sync_api.model;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Access levels with their text names, the ids of the DAMASK.PERMISSION rows
 */
public enum Permission {

    TOKENGROUP_TOKENIZE("tokengroup_tokenize"),
    TOKENGROUP_DETOKENIZE("tokengroup_detokenize"),
    TOKENGROUP_SEARCH("tokengroup_search");

    private String text;

    Permission(String text) {
        this.text = text;
    }

    @JsonValue
    public String getText() {
        return this.text;
    }

    /**
     * Matches ignoring case, and gives null for null or unknown text.
     */
    public static Permission fromString(String text) {
        for (Permission b : Permission.values()) {
            if (b.text.equalsIgnoreCase(text)) {
                return b;
            }
        }
        return null;
    }
}
