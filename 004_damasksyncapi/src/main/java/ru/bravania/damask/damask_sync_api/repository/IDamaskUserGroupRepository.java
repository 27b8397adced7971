/*
 * Declares storage operations for user groups. It covers paged listing with optional search and
 * ordering, lookup by id or by name, and create, update and delete. It also manages membership by
 * linking user ids to group ids. Member listings page over DamaskUser, not DamaskUserGroup.
 */
package ru.bravania.damask.damask_sync_api.repository;

import ru.bravania.damask.damask_sync_api.model.OrderBy;
import ru.bravania.damask.damask_sync_api.model.SearchQuery;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.UpdatableDamaskUserGroup;
import ru.bravania.damask.damask_sync_api.model.system.DamaskUser;
import ru.bravania.damask.damask_sync_api.model.system.DamaskUserGroup;

public interface IDamaskUserGroupRepository {

    String[] getSearchableFields();

    PaginatedList<DamaskUserGroup> getAllPaginated(Integer page, Integer size);

    /**
     * Overload that also takes a SearchQuery and an OrderBy; the two-argument form takes only page
     * and size.
     */
    PaginatedList<DamaskUserGroup> getAllPaginated(Integer page, Integer size, SearchQuery searchQuery, OrderBy orderBy);

    PaginatedList<DamaskUser> getMembersPaginated(String groupId, Integer page, Integer size);

    PaginatedList<DamaskUser> getMembersPaginated(String groupId, Integer page, Integer size, OrderBy orderBy);

    /**
     * Both membership methods and isUserInGroup take the user id first and the group id second,
     * the reverse of the group-first order in getMembersPaginated.
     */
    void addGroupMember(String userId, String groupId);

    void deleteGroupMember(String userId, String groupId);

    boolean isUserInGroup(String userId, String groupId);

    DamaskUserGroup findUserGroupById(String id);

    DamaskUserGroup findUserGroupByName(String name);

    /**
     * Create returns a String, while update takes an id plus the same UpdatableDamaskUserGroup
     * type.
     */
    String createUserGroup(UpdatableDamaskUserGroup group);

    void deleteUserGroupById(String id);

    void updateUserGroup(String id, UpdatableDamaskUserGroup group);
}
