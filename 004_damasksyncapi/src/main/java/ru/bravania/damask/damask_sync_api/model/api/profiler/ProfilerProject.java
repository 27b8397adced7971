/*
 * Serialisable record of a profiled source: its identity, source type, JDBC connection settings,
 * token group, last scan time and nested schemas.
 */
package ru.bravania.damask.damask_sync_api.model.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.List;

/**
 * Field names map to snake_case JSON, so jdbcUrl is written as jdbc_url, and null fields are left
 * out when writing.
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ProfilerProject {
    protected String id;
    protected String name;
    protected String sourceType;
    protected String jdbcUrl;
    protected String jdbcUsername;
    protected String jdbcPassword;
    protected String tokenGroup;
    protected LocalDateTime lastScanned;
    protected List<ProfilerSchema> schemas;
}
