/*
 * Exposes settings injected from the damask configuration as a Spring bean, with Lombok generating
 * accessors. The license customer id, temp path, tokenize-dataset thread bounds and profiler row
 * limit have no defaults, so each must be present. The Ignite REST settings fall back to a
 * loopback URL, the user ignite and an empty password.
 */
package ru.bravania.damask.damask_sync_api.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
public class ApplicationConfig {

  @Value("${license.customerid}")
  private String licenseCustomerId;

  @Value("${temp.path}")
  private String tempPath;

  @Value("${controller.tokenize-dataset.min-threads}")
  private Integer controllerTokenizeDatasetMinThreads;

  @Value("${controller.tokenize-dataset.max-threads}")
  private Integer controllerTokenizeDatasetMaxThreads;

  @Value("${profiler.sequential-task-row-limit}")
  private Long profilerSequentialTaskRowLimit;

  /**
   * Ignite HTTP REST endpoint and login used by IgniteRestTokenService.
   */
  @Value("${ignite-rest.url:http://127.0.0.1:8080/ignite}")
  private String igniteRestUrl;

  @Value("${ignite-rest.user:ignite}")
  private String igniteRestUser;

  @Value("${ignite-rest.password:}")
  private String igniteRestPassword;

}
