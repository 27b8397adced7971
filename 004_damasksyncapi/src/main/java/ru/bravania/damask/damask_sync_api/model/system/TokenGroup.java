package ru.bravania.damask.damask_sync_api.model.system;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Группа токенизации
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TokenGroup {

    protected String id;

    protected String name;

    protected String description;

    protected String defaultTemplateId;

    protected Map<String, Object> defaultTemplateParams;

    protected Boolean storeFields;

    /**
     * Permissions on this group, filled only on request
     */
    protected List<ObjectPermission> permissions;
}
