/*
 * Manages user groups and their membership through the group, user and security repositories,
 * turning every broken rule into a DamaskException with an English message. Mutating methods first
 * confirm the group exists with validateGroup, then check name uniqueness, permission use or
 * membership, and only then call the repository. Create and update read the group back by id, so
 * callers get what was stored rather than the request object. Listing parses the free-text query
 * and the sort options against the repository's searchable fields before paging.
 */
package ru.bravania.damask.damask_sync_api.service;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.ObjectType;
import ru.bravania.damask.damask_sync_api.model.OrderBy;
import ru.bravania.damask.damask_sync_api.model.SearchQuery;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.UpdatableDamaskUserGroup;
import ru.bravania.damask.damask_sync_api.model.api.UserGroupMembersRequest;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.model.security.UserDetails;
import ru.bravania.damask.damask_sync_api.model.system.DamaskUser;
import ru.bravania.damask.damask_sync_api.model.system.DamaskUserGroup;
import ru.bravania.damask.damask_sync_api.repository.IDamaskUserGroupRepository;
import ru.bravania.damask.damask_sync_api.repository.IDamaskUserRepository;
import ru.bravania.damask.damask_sync_api.repository.ISecurityRepository;
import ru.bravania.damask.damask_sync_api.utils.QueryUtils;

@Service
public class UserGroupService {

    private static final Logger log = LoggerFactory.getLogger(UserGroupService.class);

    private final IDamaskUserGroupRepository userGroupRepository;
    
    private final IDamaskUserRepository userRepository;
    
    private final ISecurityRepository securityRepository;

    public PaginatedList<DamaskUserGroup> getAllPaginaged(Integer limit, Integer offset, String query, String sortBy, String sortOrder, UserDetails userDetails)
            throws DamaskException {
        // The same searchable-field list bounds both the search query and the sort field, so a
        // field that cannot be searched cannot be sorted on either.
        SearchQuery searchQuery = QueryUtils.parseSearchQuery(query, Arrays.asList(userGroupRepository.getSearchableFields()));
        OrderBy orderBy = QueryUtils.parseOrderBy(sortBy, sortOrder, Arrays.asList(userGroupRepository.getSearchableFields()));
        return userGroupRepository.getAllPaginated(limit, offset, searchQuery, orderBy);
    }
    
    public DamaskUserGroup findUserGroupById(String id) {
        return userGroupRepository.findUserGroupById(id);
    }
    
    public DamaskUserGroup createUserGroup(UpdatableDamaskUserGroup ug, UserDetails ud)
            throws DamaskException {
        
        // A name is required on create: null and empty both give DME0047.
        if (ug.getName() == null || ug.getName().isEmpty()) {
            throw new DamaskException(Message.DME0047, Language.en);
        }

        // Uniqueness is checked by a name lookup before the insert, and an existing group with
        // that name gives DME0048.
        DamaskUserGroup existingUserGroup = userGroupRepository.findUserGroupByName(ug.getName());
        if (existingUserGroup != null) {
            throw new DamaskException(Message.DME0048, Language.en, ug.getName());
        }
        
        // The repository returns only the new id, so the group is loaded again to hand back its
        // stored state.
        String newUserGroupId = userGroupRepository.createUserGroup(ug);
        DamaskUserGroup newUserGroup = findUserGroupById(newUserGroupId);
        
        return newUserGroup;
    }
    
    public DamaskUserGroup updateUserGroup(String userGroupId, UpdatableDamaskUserGroup ug, UserDetails ud)
            throws DamaskException {
        
        // validateGroup throws DME0046 for an unknown id, so the steps after it can assume the
        // group exists.
        validateGroup(userGroupId);
        
        // A null name means the name is left unchanged, while an empty string is an explicit
        // error, DME0049.
        if (ug.getName() != null) {
            if (ug.getName().isEmpty()) {
                throw new DamaskException(Message.DME0049, Language.en);
            }
            DamaskUserGroup existingUserGroup = userGroupRepository.findUserGroupByName(ug.getName());
            // A match on this same group is allowed, so sending a group's current name back
            // unchanged passes.
            if (existingUserGroup != null && !existingUserGroup.getId().equals(userGroupId)) {
                throw new DamaskException(Message.DME0048, Language.en, ug.getName());
            }
        }
        
        // The repository is written only when at least one of name or description is present; with
        // both null, the current group is simply returned.
        if (ug.getName() != null || ug.getDescription() != null) {
            userGroupRepository.updateUserGroup(userGroupId, ug);
        }
        
        return findUserGroupById(userGroupId);
        
    }
    
    public void deleteUserGroupById(String userGroupId, UserDetails ud)
            throws DamaskException {
        
        validateGroup(userGroupId);
        
        // A group that the security repository reports as used in permissions under type
        // USER_GROUP is refused with DME0051 before anything is deleted.
        if (securityRepository.isObjectUsedInPermissions(userGroupId, ObjectType.USER_GROUP)) {
            throw new DamaskException(Message.DME0051, Language.en, userGroupId);
        }
        
        userGroupRepository.deleteUserGroupById(userGroupId);
        
    }
    
    /**
     * Sorting is validated against the user fields, since the items are users.
     */
    public PaginatedList<DamaskUser> getMembersPaginated(String groupId, Integer limit, Integer offset, String sortBy, String sortOrder, 
            Boolean includeUserDetails, UserDetails ud)
            throws DamaskException {
        
        validateGroup(groupId);
        
        OrderBy orderBy = QueryUtils.parseOrderBy(sortBy, sortOrder, Arrays.asList(userRepository.getSearchableUserFields()));
        
        PaginatedList<DamaskUser> res = userGroupRepository.getMembersPaginated(groupId, limit, offset, orderBy);
        
        
        // includeUserDetails is unboxed here, so passing null throws NullPointerException. When it
        // is true, each page item is replaced in place by the full record from findUserById, one
        // lookup per item. If a lookup returns null, that slot becomes null.
        if (includeUserDetails) {
            for (int i = 0; i < res.getItems().size(); i++) {
                res.getItems().set(i, userRepository.findUserById(res.getItems().get(i).getId()));
            }
        }
        
        return res;
        
    }
    
    public void addUserGroupMembers(String userGroupId, UserGroupMembersRequest request, UserDetails userDetails) throws DamaskException {
        
        validateGroup(userGroupId);
        
        // A null identifier list makes this a no-op once the group has been confirmed.
        if (request.getUserIdentifiers() != null) {
            // Every id is checked in its own pass first, so one unknown user (DME0003) aborts the
            // call before any member is added.
            for (String uid : request.getUserIdentifiers()) {
                validateUser(uid);
            }
            for (String uid : request.getUserIdentifiers()) {
                // Users already in the group are skipped, so re-adding an existing member is not
                // an error.
                if (!userGroupRepository.isUserInGroup(userGroupId, uid)) {
                    userGroupRepository.addGroupMember(userGroupId, uid);
                }
            }
            
        }
        
    }
    
    public void deleteUserGroupMembers(String userGroupId, UserGroupMembersRequest request, UserDetails userDetails) throws DamaskException {
        
        validateGroup(userGroupId);
        
        if (request.getUserIdentifiers() != null) {
 
            // Every id must already be a member, or DME0050 names the user and the group. All ids
            // are checked before any removal, so a bad id leaves membership untouched.
            for (String uid : request.getUserIdentifiers()) {
                if (!userGroupRepository.isUserInGroup(userGroupId, uid)) {
                    
                    throw new DamaskException(Message.DME0050, Language.en, uid, userGroupId);
                    
                }
            }
            
            // Removal runs only after all checks have passed, and an id listed twice is passed to
            // deleteGroupMember twice.
            request.getUserIdentifiers().stream().forEach(x -> userGroupRepository.deleteGroupMember(userGroupId, x));
            
        }
        
    }
    
    /**
     * Returns the user or throws DME0003 with the id. Here it is used only to prove each id exists
     * before any member is added.
     */
    private DamaskUser validateUser(String userId)
            throws DamaskException {
        DamaskUser u = userRepository.findUserById(userId);
        if (u == null) {
            throw new DamaskException(Message.DME0003, Language.en, userId);
        }
        return u;
    }
    
    /**
     * Shared existence check for every method that takes a group id. It returns the loaded group
     * or throws DME0046.
     */
    private DamaskUserGroup validateGroup(String groupId)
            throws DamaskException {
        DamaskUserGroup g = userGroupRepository.findUserGroupById(groupId);
        if (g == null) {
            throw new DamaskException(Message.DME0046, Language.en, groupId);
        }
        return g;
    }
     

    /**
     * This is the only constructor, so Spring injects the three repositories through it.
     */
    public UserGroupService(final IDamaskUserGroupRepository userGroupRepository, final IDamaskUserRepository userRepository, final ISecurityRepository securityRepository) {
        this.userGroupRepository = userGroupRepository;
        this.userRepository = userRepository;
        this.securityRepository = securityRepository;
    }

 
}
