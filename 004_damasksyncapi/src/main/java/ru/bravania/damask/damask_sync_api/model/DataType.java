/*
 * Maps each data type to a lowercase text that Jackson writes as its JSON value and that toString
 * returns. fromString reverses this ignoring case and returns null for unknown or null text;
 * TOKEN_ENUMGROUP's text is "enum", so fromString("ENUM") gives it.
 */
package ru.bravania.damask.damask_sync_api.model;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Data types, serialized to JSON by their text
 */
public enum DataType {

    INTEGER("integer"),
    STRING("string"),
    FLOAT("float"),
    BOOLEAN("boolean"),
    TOKEN_ENUMGROUP("enum");

    private String text;

    DataType(String text) {
        this.text = text;
    }

    @JsonValue
    public String getText() {
        return this.text;
    }

    public static DataType fromString(String text) {
        for (DataType b : DataType.values()) {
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
