/*
 * Declares an empty class with no fields or methods of its own.
 */
package ru.bravania.damask.damask_sync_api.model;

public class Role {
}
