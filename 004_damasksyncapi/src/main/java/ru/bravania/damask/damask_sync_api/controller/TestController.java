/*
 * Exposes an admin-only GET endpoint that creates or reuses a replicated in-memory Ignite cache
 * and fills it in 10000 batches, each built as a map and sent with one putAll call. The Ignite
 * instance, supplied through the constructor, is the only shared state, and the response returns
 * only after every batch is written.
 */
package ru.bravania.damask.damask_sync_api.controller;

import java.util.HashMap;
import java.util.Map;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.cache.CacheMode;
import org.apache.ignite.cache.CacheWriteSynchronizationMode;
import org.apache.ignite.configuration.CacheConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import ru.bravania.damask.damask_sync_api.model.DamaskException;

@RestController
@CrossOrigin
@RequestMapping("v1/test")
public class TestController {

    private static final Logger log = LoggerFactory.getLogger(TestController.class);


    private final Ignite ignite;

    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(value = "/test",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> test() throws DamaskException {

        // getOrCreateCache reuses a cache named test2 if one exists; REPLICATED keeps a full copy
        // on every node, and PRIMARY_SYNC makes putAll wait only for primary copies.
        IgniteCache<Long, String> cache = ignite.getOrCreateCache(new CacheConfiguration()
                .setName("test2")
                .setCacheMode(CacheMode.REPLICATED)
                .setDataRegionName("inmem")
                .setWriteSynchronizationMode(CacheWriteSynchronizationMode.PRIMARY_SYNC)
        );


        log.info("Staring put of 1 000 000 000 records to cache TEST");
        for (long i = 0; i<10000; i++) {
            // A fresh map per batch limits each putAll to one batch; keys are i*j, so equal
            // products overwrite, and for i=0 the batch holds only key 0.
            Map<Long, String> map = new HashMap<Long, String>();
            for (long j = 0; j<100000; j++) {
                    map.put(i*j, Long.toString(i*j));
            }
            cache.putAll(map);
            log.info("Written total of " + (i*100000) + " records");
        }
        log.info("Done");
        return ResponseEntity.ok("OK");
    }


    public TestController(final Ignite ignite) {
        this.ignite = ignite;
    }
}
