/*
 * Declared as a concrete class with no members.
 */
package ru.bravania.damask.damask_sync_api.repository;

public class ITokenRepository {
}
