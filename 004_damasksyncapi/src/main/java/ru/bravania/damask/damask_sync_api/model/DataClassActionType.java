/*
 * A fixed set of four action type constants with no fields or behavior.
 */
package ru.bravania.damask.damask_sync_api.model;

public enum DataClassActionType {

    DICTIONARY,
    FAKER,
    STUB,
    SKIP

}
