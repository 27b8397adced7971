/*
 * Starts the Spring Boot application with caching, scheduling and async execution enabled.
 * Spring's config name is set to damask, so settings come from files of that base name rather than
 * the default application files.
 */
package ru.bravania.damask.damask_sync_api;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableCaching
@EnableScheduling
@EnableAsync
public class Application {
  public static void main(String[] args) {
    
    // Ignite reads these properties when a node starts, so they are set before the context is
    // built. They turn off the ASCII banner and keep Ignite's console output quiet.
    System.setProperty("IGNITE_NO_ASCII", "true");
    System.setProperty("IGNITE_QUIET", "true");
    new SpringApplicationBuilder(Application.class)
        .properties("spring.config.name:damask")
        .build().run(args);
  }
}
