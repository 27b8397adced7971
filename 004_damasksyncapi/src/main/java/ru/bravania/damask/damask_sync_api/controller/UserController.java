/*
 * Exposes user accounts over REST under v1/user: a paginated listing, a lookup by id, and
 * admin-only create, patch, delete and unlock, plus per-user role add and remove. Handlers pull
 * UserDetails out of the caller's JWT with JwtUtils and delegate to UserService, which does the
 * work. The controller holds only that service. Only the two GET handlers lack @PreAuthorize with
 * the 'admin' authority.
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
import ru.bravania.damask.damask_sync_api.model.api.UpdatableDamaskUser;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.model.security.UserDetails;
import ru.bravania.damask.damask_sync_api.model.system.DamaskUser;
import ru.bravania.damask.damask_sync_api.service.UserService;
import ru.bravania.damask.damask_sync_api.utils.JwtUtils;

@RestController
@CrossOrigin
@RequestMapping("v1/user")
public class UserController {

    private static final Logger log = LoggerFactory.getLogger(UserController.class);


    /**
     * Set once by the constructor and used by every handler.
     */
    private final UserService userService;


    /**
     * Uses the same paging contract as the other listings: without parameters it calls
     * getAllPaginaged(10, 0, "", "", "", ud). Because limit and offset bind to Integer, a
     * non-numeric value fails request binding before this method runs.
     */
    @RequestMapping(value = "",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<PaginatedList<DamaskUser>> getUsersPaginated(
            @RequestParam(value = "limit", defaultValue = "10") Integer limit,
            @RequestParam(value = "offset", defaultValue = "0") Integer offset,
            @RequestParam(value = "query", defaultValue = "") String query,
            @RequestParam(value = "sort_by", defaultValue = "") String sortBy,
            @RequestParam(value = "sort_order", defaultValue = "") String sortOrder,
            JwtAuthenticationToken principal) throws DamaskException {
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        return ResponseEntity.ok(userService.getAllPaginaged(limit, offset, query, sortBy, sortOrder, ud));
    }

    /**
     * Reads one user by id without requiring the admin authority.
     */
    @RequestMapping(value = "{user_id}",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<DamaskUser> getUserById(@PathVariable("user_id") String userId,
            JwtAuthenticationToken principal) throws DamaskException {
        JwtUtils.getUserDetailsFromToken(principal.getToken());
        DamaskUser damaskUser = userService.findUserById(userId);
        // findUserById reports a missing user as null rather than as an empty Optional. That case
        // becomes DamaskException DME0003 in English carrying the id; for example, GET v1/user/u1
        // for an unknown u1.
        if (damaskUser == null) {
            throw new DamaskException(Message.DME0003, Language.en, userId);
        }
        return ResponseEntity.ok(damaskUser);
    }

    /**
     * Admin-only create. The JSON body binds to UpdatableDamaskUser, and the reply is the
     * DamaskUser the service returns.
     */
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(value = "",
            method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<DamaskUser> createUser(@RequestBody UpdatableDamaskUser newDamaskUser,
                                                JwtAuthenticationToken principal) throws DamaskException {
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        return ResponseEntity.ok(userService.createUser(newDamaskUser, ud));
    }

    /**
     * Admin-only delete. It replies with a bare success flag once deleteUserById returns without
     * throwing.
     */
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(value = "{user_id}",
            method = RequestMethod.DELETE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<ApiResponse> deleteUser(@PathVariable("user_id") String userId,
                                                   JwtAuthenticationToken principal) throws DamaskException {
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        userService.deleteUserById(userId, ud);
        return ResponseEntity.ok(ApiResponse.builder().success(true).build());
    }

    /**
     * Partial update that takes the id from the path and the changes from an UpdatableDamaskUser
     * body, the same type that create uses.
     */
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(value = "{user_id}",
            method = RequestMethod.PATCH,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<DamaskUser> updateUser(@PathVariable("user_id") String userId,
                                                  @RequestBody UpdatableDamaskUser updatableDamaskUser,
                                                  JwtAuthenticationToken principal) throws DamaskException {
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        return ResponseEntity.ok(userService.updateUser(userId, updatableDamaskUser, ud));
    }

    /**
     * The leading slash still resolves under the class mapping, giving POST
     * v1/user/unlock/{user_id}. Despite the wildcard return type, it sends the same success-flag
     * body as delete.
     */
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(value = "/unlock/{user_id}",
            method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<?> unlockUser(@PathVariable("user_id") String userId, JwtAuthenticationToken principal) throws DamaskException {
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        userService.unlockUser(userId, ud);
        return ResponseEntity.ok(ApiResponse.builder().success(true).build());
    }

    /**
     * Attaches role role_id to user user_id and replies with the DamaskUser that addUserRole
     * returns.
     */
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(value = "{user_id}/role/{role_id}",
            method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<DamaskUser> addUserRole(@PathVariable("user_id") String userId,
                                                 @PathVariable("role_id") String roleId,
                                                 JwtAuthenticationToken principal) throws DamaskException {
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        return ResponseEntity.ok(userService.addUserRole(userId, roleId, ud));
    }

    /**
     * Removes a role through the same path as addUserRole but with DELETE. Like add, it returns
     * the DamaskUser from the service instead of a success flag.
     */
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(value = "{user_id}/role/{role_id}",
            method = RequestMethod.DELETE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<DamaskUser> deleteUserRole(@PathVariable("user_id") String userId,
                                                    @PathVariable("role_id") String roleId,
                                                    JwtAuthenticationToken principal) throws DamaskException {
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        return ResponseEntity.ok(userService.deleteUserRole(userId, roleId, ud));
    }


    /**
     * Single constructor, so Spring injects UserService through it.
     */
    public UserController(final UserService userService) {
        this.userService = userService;
    }
}
