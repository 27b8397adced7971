/*
 * A JSON bean with a string field and a double field that can be built through the Lombok builder.
 * Snake_case naming leaves the one-letter keys unchanged, and null fields are dropped.
 */
package ru.bravania.damask.damask_sync_api.model.api.metrics;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class MetricsItem {
    protected String t;
    protected Double v;
}
