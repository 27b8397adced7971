/*
 * Publishes a new DamaskClusterEvent into the Spring application context each time publish() is
 * called. Spring supplies the publisher through setApplicationEventPublisher, and publish() relies
 * on that callback having already run.
 */
package ru.bravania.damask.damask_sync_api.event;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.stereotype.Component;

/**
 * Класс для публикации событий DamaskClusterEvent через Spring. Обработчик событий смотрите в
 * {@link ru.bravania.damask.damask_sync_api.event.DamaskEventListener}
 */
@Component
public class DamaskEventPublisher implements ApplicationEventPublisherAware {

    private ApplicationEventPublisher publisher;

    public void setApplicationEventPublisher(ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }

    public void publish() {
        DamaskClusterEvent ce = new DamaskClusterEvent(this, "");
        publisher.publishEvent(ce);
    }
}
