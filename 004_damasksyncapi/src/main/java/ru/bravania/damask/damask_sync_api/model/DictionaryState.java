/*
 * Four plain state constants with no text mapping or behavior.
 */
package ru.bravania.damask.damask_sync_api.model;

public enum DictionaryState {

    EMPTY,
    READY,
    FILE_PROCESSING,
    ERROR
}
