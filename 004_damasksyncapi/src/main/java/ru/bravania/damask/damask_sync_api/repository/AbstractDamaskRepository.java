/*
 * Abstract base for repositories that gives them a post-construction hook which reads the Ignite
 * cluster state through getIgnite.
 */
package ru.bravania.damask.damask_sync_api.repository;

import javax.annotation.PostConstruct;

import org.apache.ignite.cluster.ClusterState;

public abstract class AbstractDamaskRepository implements  IDamaskRepository {

    /**
     * Runs after dependency injection, so getIgnite must already return a usable Ignite instance
     * by then.
     */
    @PostConstruct
    void init(){
        if (getIgnite().cluster().state() == ClusterState.ACTIVE) return;
    }
}
