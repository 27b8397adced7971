package ru.bravania.damask.damask_sync_api.event;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.annotation.PostConstruct;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteEvents;
import org.apache.ignite.cluster.ClusterState;
import org.apache.ignite.events.EventAdapter;
import org.apache.ignite.lang.IgniteBiPredicate;
import org.apache.ignite.lang.IgnitePredicate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

import ru.bravania.damask.damask_sync_api.repository.IDamaskRepository;

/**
 * Данный класс содержит методы обработки событий
 */

@Component
public class DamaskEventListener {

    private static final Logger log = LoggerFactory.getLogger(DamaskEventListener.class);

    private final Ignite ignite;
    private final DamaskEventPublisher damaskEventPublisher;
    private final Map<String, IDamaskRepository> repositories;

    /**
     * Handles DamaskClusterEvent objects published in this application context through
     * DamaskEventPublisher: prints them to standard output and lets the repositories create their
     * tables.
     */
    @EventListener
    public void asyncListener(DamaskClusterEvent damaskClusterEvent) {
        System.out.println("===== Async UserEvent Listener =====");
        System.out.println(damaskClusterEvent);
        initTables();
    }

    /**
     * Lets every repository create its tables; one that fails (for instance before initdb made the
     * tables it reads) is logged and the others still run.
     */
    private synchronized void initTables() {
        repositories.forEach((name, repository) -> {
            try {
                repository.initTables();
            } catch (Exception e) {
                log.warn("Tables of " + name + " not ready: " + e.getMessage());
            }
        });
    }

    /**
     * Runs after construction and registers a remote Ignite listener for event type 140 on the
     * cluster nodes.
     */
    @PostConstruct
    private void init() {
        IgniteEvents events = ignite.events();

        // This filter accepts every event of the listened type.
        IgnitePredicate<EventAdapter> filter = evt -> true;


        events.<EventAdapter>remoteListen(
                (IgniteBiPredicate<UUID, EventAdapter>) (uuid, event) -> {
                    log.info("IGNITE EVENT " + event.name());
                    // Off the Ignite thread, since the repositories run SQL DDL.
                    CompletableFuture.runAsync(damaskEventPublisher::publish);
                    // Returning true keeps the listener subscribed, and returning false would stop
                    // it.
                    return true;// Continue listening.
                }, filter, 140  /* Event types. */);

        // A node that starts on an already active cluster gets no activation event.
        if (ignite.cluster().state() == ClusterState.ACTIVE) {
            initTables();
        }

    }

    public DamaskEventListener(final Ignite ignite, final DamaskEventPublisher damaskEventPublisher, final Map<String, IDamaskRepository> repositories) {
        this.ignite = ignite;
        this.damaskEventPublisher = damaskEventPublisher;
        this.repositories = repositories;
    }
}
