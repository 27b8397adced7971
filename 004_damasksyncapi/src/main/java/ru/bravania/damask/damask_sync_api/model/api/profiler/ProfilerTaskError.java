package ru.bravania.damask.damask_sync_api.model.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * Ошибка при comparing/profiling
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProfilerTaskError {
    /** Идентификатор */
    protected String id;
    /** Идентификатор задачи */
    protected String taskId;
    /** Значение ключей начальной строки */
    protected Map<String, Object> startKeys;
    /** Значение ключей последней строки */
    protected Map<String, Object> endKeys;
    /** Номер начальной строки чанка */
    protected Long startRownum;
    /** Номер последней строки чанка */
    protected Long endRownum;
    /** Размер чанка */
    protected Long rowsCount;
    /** Текст ошибки */
    protected String errorText;
    /** Дата и время ошибки */
    protected LocalDateTime errorAt;
    /** Идентификатор воркера */
    protected String workerId;
}
