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
 * Column of a profiled table; dataClass is the data class found for its values
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ProfilerColumn {
    protected String id;
    protected String tableId;
    protected String name;
    protected String dataType;
    protected String dataClass;
    protected Integer dataLength;
    protected Boolean isKey;
    protected LocalDateTime lastScanned;
}
