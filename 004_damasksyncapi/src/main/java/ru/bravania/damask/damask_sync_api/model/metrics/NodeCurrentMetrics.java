package ru.bravania.damask.damask_sync_api.model.metrics;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Метрика ноды
 *
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NodeCurrentMetrics {

    /**
     * id ноды
     */
    protected String nodeId;

    /**
     * Имя ноды
     */
    protected String nodeName;

    /**
     * Время загрузки метрик
     */
    protected String lastUpdated;

    /**
     * Нагрузка CPU в процентах
     */
    protected Double currentCpuLoad;

    /**
     * Средняя нагрузка CPU в процентах
     */
    protected Double avgCpuLoad;

    /**
     * Общее количество ОЗУ
     */
    protected Double currentRamTotal;

    /**
     * Доступное количество ОЗУ
     */
    protected Double currentRamFree;

    /**
     * Средняя нагрузка ОЗУ в процентах
     */
    protected Double avgRamLoad;

    /**
     * Общее количество дискового пространства
     */
    protected Double storageTotal;

    /**
     * Свободное количество дискового пространства
     */
    protected Double storageFree;

}
