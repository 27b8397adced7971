/*
 * Exposes REST endpoints under v1/user_group for listing, reading, creating, updating and deleting
 * user groups, and for listing, adding and removing their members; each endpoint requires the
 * 'admin' authority. Every handler turns the request's JWT into UserDetails through JwtUtils and
 * passes it, with the request data, to UserGroupService, which does the work. The controller
 * itself only wraps the service's results in a 200 response. Handlers with no entity to return
 * answer with an ApiResponse whose success is true, so the client learns of a failure only through
 * a thrown DamaskException. The injected service is the only state, and all handlers share it.
 */
package ru.bravania.damask.damask_sync_api.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.bravania.damask.damask_sync_api.aspect.CheckIgnite;
import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.api.ApiResponse;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.UpdatableDamaskUserGroup;
import ru.bravania.damask.damask_sync_api.model.api.UserGroupMembersRequest;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.model.security.UserDetails;
import ru.bravania.damask.damask_sync_api.model.system.DamaskUser;
import ru.bravania.damask.damask_sync_api.model.system.DamaskUserGroup;
import ru.bravania.damask.damask_sync_api.service.UserGroupService;
import ru.bravania.damask.damask_sync_api.utils.JwtUtils;

@RestController
@CrossOrigin()
@RequestMapping(value = "v1/user_group")
public class UserGroupController {
    private static final Logger log = LoggerFactory.getLogger(UserGroupController.class);

    /**
     * Set once through the constructor and never reassigned; every endpoint delegates to it.
     */
    private final UserGroupService userGroupService;

    /**
     * Returns groups one page at a time. Omitted parameters become limit 10, offset 0 and an empty
     * query, sort_by and sort_order, so a bare GET calls getAllPaginaged(10, 0, "", "", "", ud).
     * The strings are passed on unchecked, so the service must do any filtering and sort
     * validation.
     */
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(path = "", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<PaginatedList<DamaskUserGroup>> getUserGroupsPaginated(@RequestParam(value = "limit", defaultValue
            = "10") Integer limit,
                                                                                            @RequestParam(value = "offset", defaultValue = "0") Integer offset,
                                                                                            @RequestParam(value = "query", defaultValue = "") String query,
                                                                                            @RequestParam(value = "sort_by", defaultValue = "") String sortBy,
                                                                                            @RequestParam(value = "sort_order", defaultValue = "") String sortOrder,
                                                                                            JwtAuthenticationToken principal)
            throws DamaskException {
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        return ResponseEntity.ok(userGroupService.getAllPaginaged(limit, offset, query, sortBy, sortOrder, ud));
    }

    /**
     * Fetches one group by its path id; unlike the other handlers, it does not pass the caller's
     * details to the service.
     */
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(path = "{user_group_id}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<DamaskUserGroup> getUserGroupById(@PathVariable(value = "user_group_id") String userGroupId, JwtAuthenticationToken principal)
            throws DamaskException {
        JwtUtils.getUserDetailsFromToken(principal.getToken());
        DamaskUserGroup damaskUserGroup = userGroupService.findUserGroupById(userGroupId);

        // The service answers null for an unknown id. That becomes a DamaskException built from
        // Message.DME0046 with the id as its argument and formatted in English; its HTTP status is
        // taken from that message.
        if (damaskUserGroup == null) {
            throw new DamaskException(Message.DME0046, Language.en, userGroupId);
        }

        return ResponseEntity.ok(damaskUserGroup);
    }


    /**
     * Creates a group from the request body; the response is the group object the service returns,
     * not the request body echoed back.
     */
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(path = "", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<DamaskUserGroup> createUserGroup(@RequestBody UpdatableDamaskUserGroup newDamaskUserGroup, JwtAuthenticationToken principal)
            throws DamaskException {

        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());

        return ResponseEntity.ok(userGroupService.createUserGroup(newDamaskUserGroup, ud));
    }

    /**
     * Deletes the group named in the path; success true is sent only after the service returns
     * without throwing.
     */
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(path = "{user_group_id}", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<ApiResponse> deleteUserGroup(@PathVariable(value = "user_group_id") String userGroupId, JwtAuthenticationToken principal)
            throws DamaskException {

        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());

        userGroupService.deleteUserGroupById(userGroupId, ud);

        return ResponseEntity.ok(ApiResponse.builder().success(true).build());
    }


    /**
     * Uses PATCH with the same UpdatableDamaskUserGroup body type as creation, and returns the
     * group as the service reports it after the change.
     */
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(path = "{user_group_id}", method = RequestMethod.PATCH, produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<DamaskUserGroup> updateUserGroup(@PathVariable(value = "user_group_id") String userGroupId,
                                                           @RequestBody UpdatableDamaskUserGroup updatableDamaskUserGroup, JwtAuthenticationToken principal)
            throws DamaskException {

        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());

        return ResponseEntity.ok(userGroupService.updateUserGroup(userGroupId, updatableDamaskUserGroup, ud));
    }


    /**
     * Pages through a group's members; the defaults are include_user_details false, limit 10,
     * offset 0 and empty sort fields.
     */
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(path = "{user_group_id}/members", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<PaginatedList<DamaskUser>> getUserGroupMembersPaginated(
            @PathVariable(value = "user_group_id") String userGroupId,
            @RequestParam(value = "include_user_details", defaultValue = "false") Boolean includeUserDetails,
            @RequestParam(value = "limit", defaultValue = "10") Integer limit,
            @RequestParam(value = "offset", defaultValue = "0") Integer offset,
            @RequestParam(value = "sort_by", defaultValue = "") String sortBy,
            @RequestParam(value = "sort_order", defaultValue = "") String sortOrder,
            JwtAuthenticationToken principal)
            throws DamaskException {
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        // The service takes includeUserDetails after the sort fields, not first as in this
        // signature, so keep the argument order in step when editing either side.
        return ResponseEntity.ok(userGroupService.getMembersPaginated(userGroupId, limit, offset, sortBy, sortOrder, includeUserDetails,
                ud));
    }


    /**
     * Adds the members listed in the request body to the group and answers success true once the
     * service returns.
     */
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(path = "{user_group_id}/members", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<ApiResponse> addUserGroupMembers(@PathVariable(value = "user_group_id") String userGroupId,
                                                           @RequestBody UserGroupMembersRequest request,
                                                           JwtAuthenticationToken principal)
            throws DamaskException {

        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());

        userGroupService.addUserGroupMembers(userGroupId, request, ud);

        return ResponseEntity.ok(ApiResponse.builder().success(true).build());
    }


    /**
     * Removes members using a request body on a DELETE call, so clients must send the
     * UserGroupMembersRequest in the body rather than as query parameters.
     */
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(path = "{user_group_id}/members", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<ApiResponse> deleteUserGroupMembers(@PathVariable(value = "user_group_id") String userGroupId,
                                                              @RequestBody UserGroupMembersRequest request,
                                                              JwtAuthenticationToken principal)
            throws DamaskException {

        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());

        userGroupService.deleteUserGroupMembers(userGroupId, request, ud);

        return ResponseEntity.ok(ApiResponse.builder().success(true).build());
    }


    /**
     * This is the only constructor, so Spring injects the service through it.
     */
    public UserGroupController(final UserGroupService userGroupService) {
        this.userGroupService = userGroupService;
    }
}
