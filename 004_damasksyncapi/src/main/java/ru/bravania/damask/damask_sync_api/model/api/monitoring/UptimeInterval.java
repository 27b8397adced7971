/*
 * Holds an uptime as days, hours and minutes. It is built either from a millisecond count or from
 * the three parts through the builder or the all-args constructor, and serialized with snake_case
 * keys.
 */
package ru.bravania.damask.damask_sync_api.model.api.monitoring;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.concurrent.TimeUnit;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class UptimeInterval {
    /**
     * These are primitive longs, so they are never null, NON_NULL never drops them, and they
     * default to zero.
     */
    protected long days;
    protected long hours;
    protected long minutes;

    // Splits a duration in milliseconds into whole days, remaining hours and remaining minutes
    public UptimeInterval(long ms) {
        // Example: 90,061,000 ms gives 1 day; 25 total hours minus 24 leaves 1 hour; 1501 total
        // minutes minus 1500 leaves 1 minute; the leftover second is truncated.
        this.days = TimeUnit.MILLISECONDS.toDays(ms);
        this.hours = TimeUnit.MILLISECONDS.toHours(ms) - TimeUnit.DAYS.toHours(this.days);
        this.minutes = TimeUnit.MILLISECONDS.toMinutes(ms) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(ms));
    }
}
