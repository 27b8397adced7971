/*
 * Holds one permission entry for JSON exchange. Lombok supplies the builder, the constructors and
 * the getters and setters, and Jackson writes the fields as snake_case keys.
 */
package ru.bravania.damask.damask_sync_api.model.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TokenGroupPermission {

    protected String permission;
    protected String objectId;
    protected String objectType;
    /**
     * Written as masking_rule_id, and left out of the JSON entirely when null.
     */
    protected String maskingRuleId;
}
