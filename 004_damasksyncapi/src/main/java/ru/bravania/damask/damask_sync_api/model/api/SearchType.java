/*
 * Enumeration type that declares no constants, so it has no values.
 */
package ru.bravania.damask.damask_sync_api.model.api;

public enum SearchType {
    ;
}
