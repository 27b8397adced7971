package ru.bravania.damask.damask_sync_api.model.system;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import ru.bravania.damask.damask_sync_api.model.ObjectType;
import ru.bravania.damask.damask_sync_api.model.Permission;

/**
 * Описание подключения объекта к другому объекту с назначением уровня доступа и правила маскирования
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ObjectPermission {

    /**
     * id записи
     */
    protected String id;

    /**
     * id объекта, для которого настраивается уровень доступа
     */
    protected String objectId;

    /**
     * Type of the object whose access level is set; with objectId it identifies that object.
     * Serialized as target_object_type's counterpart object_type under snake case naming, and
     * omitted when null.
     */
    protected ObjectType objectType;

    /**
     * id объекта, к которому подключается настраиваемый объект с назначением уровня доступа и правила маскирования
     */
    protected String targetObjectId;

    /**
     * Type of the object being connected to; together with targetObjectId it identifies the
     * target, and is left out of the JSON when null.
     */
    protected ObjectType targetObjectType;

    /**
     * уровень доступа
     */
    protected Permission permission;

    /**
     * id правила маскирования
     */
    protected String maskingRuleId;

}
