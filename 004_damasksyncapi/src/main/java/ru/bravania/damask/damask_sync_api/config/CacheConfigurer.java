/*
 * Callback that fills an IgniteConfiguration; CacheConfig builds one and applies it.
 */
package ru.bravania.damask.damask_sync_api.config;

import java.util.function.Consumer;

import org.apache.ignite.configuration.IgniteConfiguration;

public interface CacheConfigurer extends Consumer<IgniteConfiguration> {}
