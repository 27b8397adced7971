package ru.bravania.damask.damask_sync_api.event;

import org.springframework.context.ApplicationEvent;

/**
 * Событие кластера Damask, публикуемое через {@link DamaskEventPublisher}; message describes it.
 */
public class DamaskClusterEvent extends ApplicationEvent {

    private final String message;

    public DamaskClusterEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DamaskClusterEvent(message=" + message + ")";
    }
}
