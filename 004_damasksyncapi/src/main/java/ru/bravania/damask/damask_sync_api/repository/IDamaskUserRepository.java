/*
 * Declares storage operations for users and their roles. It covers full and paged listing with
 * optional search and ordering, lookup by username, email or id, and create, update and delete by
 * id. It also attaches and detaches roles per user.
 */
package ru.bravania.damask.damask_sync_api.repository;

import java.util.List;

import ru.bravania.damask.damask_sync_api.model.OrderBy;
import ru.bravania.damask.damask_sync_api.model.SearchQuery;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.UpdatableDamaskUser;
import ru.bravania.damask.damask_sync_api.model.system.DamaskRole;
import ru.bravania.damask.damask_sync_api.model.system.DamaskUser;

public interface IDamaskUserRepository {

    List<DamaskUser> getAllUsers();

    String[] getSearchableUserFields();

    PaginatedList<DamaskUser> getAllUsersPaginated(Integer page, Integer size);

    /**
     * Overload adding a SearchQuery and an OrderBy to the plain page-and-size form.
     */
    PaginatedList<DamaskUser> getAllUsersPaginated(Integer page, Integer size, SearchQuery searchQuery, OrderBy orderBy);

    DamaskUser findUserByUsername(String username);

    DamaskUser findUserByEmail(String email);

    DamaskUser findUserById(String id);

    List<DamaskRole> getAllRoles();

    /**
     * Create returns a String; updateUser and deleteUserById address a user by a String id.
     */
    String createUser(UpdatableDamaskUser user);

    void deleteUserById(String id);

    void updateUser(String id, UpdatableDamaskUser user);

    void addUserRole(String userId, String roleId);

    /**
     * Clears a user's roles in one call, whereas deleteUserRole removes a single role.
     */
    void deleteAllUserRoles(String userId);

    void deleteUserRole(String userId, String role);
}
