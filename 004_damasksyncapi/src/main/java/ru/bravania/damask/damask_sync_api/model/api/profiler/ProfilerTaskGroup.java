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
 * Группа задач
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProfilerTaskGroup {
    /** Идентификатор */
    protected String id;
    /** Тип группы задач */
    protected String taskGroupType;
    /** Ссылка на объект типа Project */
    protected String projectId;
    /** Название */
    protected String name;
    /** Процент состояния */
    protected String progress;
    /** Состояние */
    protected ProfilerTaskGroupState state;
    /** Время смены состояния */
    protected LocalDateTime stateChangedAt;
    /** Дата старта */
    protected LocalDateTime startedAt;
    /** Дата окончания */
    protected LocalDateTime finishedAt;
    /** Список задач */
    protected List<ProfilerTask> tasks;
    /** Статистика группы задач */
    protected ProfilerTaskGroupStats stats;
}
