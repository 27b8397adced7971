/*
 * Declares permission storage. Permissions link an object and a target, each given by an id and an
 * ObjectType, and may carry a masking rule id. It supports checks, lookups, creation, masking-rule
 * updates and deletion, and lists the available permission types.
 */
package ru.bravania.damask.damask_sync_api.repository;

import java.util.List;

import ru.bravania.damask.damask_sync_api.model.ObjectType;
import ru.bravania.damask.damask_sync_api.model.Permission;
import ru.bravania.damask.damask_sync_api.model.api.PermissionResponse;
import ru.bravania.damask.damask_sync_api.model.system.ObjectPermission;

public interface ISecurityRepository {

    /**
     * Checks a single Permission for a subject, given by id and type, against an object, also
     * given by id and type.
     */
    boolean hasPermission(String userId, ObjectType userType, String objectId, ObjectType objectType, Permission permission);

    boolean hasPermissionWithMaskingRule(String maskingRuleId);

    List<ObjectPermission> findPermissionsByObjectIds(String objectId, ObjectType objectType, String targetId, ObjectType targetType);

    ObjectPermission findPermission(String objectId, ObjectType objectType, String targetId, ObjectType targetType, Permission permission);

    List<ObjectPermission> findPermissionsByTarget(String objectId, ObjectType objectType);

    boolean isObjectUsedInPermissions(String targetId, ObjectType targetType);

    /**
     * Takes both endpoints, the Permission and a masking rule id, and returns a Permission.
     */
    Permission createPermission(String objectId, ObjectType objectType, String targetId, ObjectType targetType, Permission permission, String maskingRuleId);

    /**
     * Changes only the masking rule id on the permission identified by the first argument.
     */
    void updatePermissionMaskingRuleId(String objectId, String maskingRuleId);

    /**
     * Deletion works either for every permission of a target or for a single permission by id.
     */
    void deletePermissionsByTarget(String objectId, ObjectType objectType);

    void deletePermissionById(String id);

    List<PermissionResponse> getPermissionTypes();
}
