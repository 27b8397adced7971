/*
 * A Spring service that holds the injected Ignite instance and has an empty post-construct hook.
 */
package ru.bravania.damask.damask_sync_api.service;

import javax.annotation.PostConstruct;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.ignite.Ignite;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Slf4j
public class IgniteEventService {
    private final Ignite ignite;


    @PostConstruct
    void init() {
    }
}
