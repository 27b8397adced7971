/*
 * Contract for a table-initialisation step and for access to the Ignite instance that implementers
 * work through.
 */
package ru.bravania.damask.damask_sync_api.repository;

import org.apache.ignite.Ignite;

public interface IDamaskRepository {

    void initTables();

    Ignite getIgnite();
}
