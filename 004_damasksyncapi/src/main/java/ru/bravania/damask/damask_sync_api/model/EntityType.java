/*
 * Single-constant enum pairing COLUMN with "column"; fromString matches that text ignoring case
 * and returns null for anything else, including null.
 */
package ru.bravania.damask.damask_sync_api.model;

public enum EntityType {
    COLUMN("column");

    private String text;

    EntityType(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public static EntityType fromString(String text) {
        for (EntityType b : EntityType.values()) {
            if (b.text.equalsIgnoreCase(text)) {
                return b;
            }
        }
        return null;
    }
}
