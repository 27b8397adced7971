/*
 * Exposes token groups over REST under v1/token_group: a paginated listing, a lookup by id, and
 * admin-only create, patch, delete and permission add/remove. Most handlers resolve UserDetails
 * from the caller's JWT through JwtUtils and pass it, with the request data, to TokenGroupService,
 * which does the actual work. The lookup by id resolves the details but does not pass them on.
 * Every POST, PATCH and DELETE handler is guarded by @PreAuthorize requiring the 'admin'
 * authority, while the two GET handlers carry no such check.
 */
package ru.bravania.damask.damask_sync_api.controller;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;
import java.util.Optional;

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
import ru.bravania.damask.damask_sync_api.model.api.TokenGroupPermission;
import ru.bravania.damask.damask_sync_api.model.api.TokenGroupResponse;
import ru.bravania.damask.damask_sync_api.model.api.UpdatableTokenGroup;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.model.security.UserDetails;
import ru.bravania.damask.damask_sync_api.model.system.TokenGroup;
import ru.bravania.damask.damask_sync_api.service.TokenGroupService;
import ru.bravania.damask.damask_sync_api.utils.JwtUtils;

@RestController
@CrossOrigin
@RequestMapping("v1/token_group")
public class TokenGroupController {

    private static final Logger log = LoggerFactory.getLogger(TokenGroupController.class);


    /**
     * Set once through the constructor and shared by every handler; the controller holds no other
     * state.
     */
    private final TokenGroupService tokenGroupService;


    /**
     * Lists token groups one page at a time. Missing parameters fall back to their defaults, so a
     * bare GET v1/token_group calls getAllPaginaged(10, 0, "", "", "", ud). How empty query and
     * sort values are handled is up to the service.
     */
    @RequestMapping(value = "",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<PaginatedList<TokenGroup>> getTokenGroupsPaginated(
            @RequestParam(value = "limit", defaultValue = "10") Integer limit,
            @RequestParam(value = "offset", defaultValue = "0") Integer offset,
            @RequestParam(value = "query", defaultValue = "") String query,
            @RequestParam(value = "sort_by", defaultValue = "") String sortBy,
            @RequestParam(value = "sort_order", defaultValue = "") String sortOrder,
            JwtAuthenticationToken principal) throws DamaskException {
        // Resolved from the JWT of the current request and passed to the service as the last
        // argument.
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        return ResponseEntity.ok(tokenGroupService.getAllPaginaged(limit, offset, query, sortBy, sortOrder, ud));
    }

    /**
     * Fetches one group by id. include_permissions defaults to false and is handed straight to the
     * service, which decides whether permissions are loaded.
     */
    @RequestMapping(value = "{token_group_id}",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<TokenGroupResponse> getTokenGroupById(
            @PathVariable("token_group_id") String tokenGroupId,
            @RequestParam(value = "include_permissions", defaultValue = "false") Boolean includePermissions,
            JwtAuthenticationToken principal) throws DamaskException {
        JwtUtils.getUserDetailsFromToken(principal.getToken());
        Optional<TokenGroup> tokenGroup = tokenGroupService.findTokenGroupById(tokenGroupId, includePermissions);
        // An empty Optional becomes DamaskException with code DME1004 in English, carrying the
        // requested id. For example, GET v1/token_group/abc with no match raises DME1004 with
        // argument abc.
        if (!tokenGroup.isPresent()) {
            throw new DamaskException(Message.DME1004, Language.en, tokenGroupId);
        }
        // The found entity is wrapped in TokenGroupResponse, whereas the create and patch handlers
        // return TokenGroup directly.
        return ResponseEntity.ok(new TokenGroupResponse(tokenGroup.get()));
    }

    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(value = "",
            method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<TokenGroup> createTokenGroup(@RequestBody UpdatableTokenGroup newTokenGroup,
                                                JwtAuthenticationToken principal) throws DamaskException, JsonProcessingException {
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        return ResponseEntity.ok(tokenGroupService.createTokenGroup(newTokenGroup, ud));
    }

    /**
     * Admin-only delete. The reply carries only a success flag, not the removed group.
     */
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(value = "{token_group_id}",
            method = RequestMethod.DELETE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<ApiResponse> deleteTokenGroup(@PathVariable("token_group_id") String tokenGroupId,
                                                   JwtAuthenticationToken principal) throws DamaskException {
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        tokenGroupService.deleteTokenGroupById(tokenGroupId, ud);
        // Built only after deleteTokenGroupById returns, so any exception it throws skips this
        // success response.
        return ResponseEntity.ok(ApiResponse.builder().success(true).build());
    }

    /**
     * Partial update by id. The body binds to the same UpdatableTokenGroup type used for creation,
     * while the id comes from the path, so the service receives the two separately.
     */
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(value = "{token_group_id}",
            method = RequestMethod.PATCH,
            produces =  MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<TokenGroup> updateTokenGroup(@PathVariable("token_group_id") String tokenGroupId,
                                    @RequestBody UpdatableTokenGroup updatableTokenGroup,
                                    JwtAuthenticationToken principal) throws DamaskException, JsonProcessingException {
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        return ResponseEntity.ok(tokenGroupService.updateTokenGroup(tokenGroupId, updatableTokenGroup, ud));
    }

    /**
     * Grants permissions to a group. The body is a JSON array bound to a list of
     * TokenGroupPermission, which is handed whole to the service along with the caller's details.
     */
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(value = "{token_group_id}/permissions",
            method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<ApiResponse> addTokenGroupPermissions(@PathVariable("token_group_id") String tokenGroupId,
                                        @RequestBody() List<TokenGroupPermission> tokenGroupPermissions,
                                        JwtAuthenticationToken principal) throws DamaskException {
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        tokenGroupService.addTokenGroupPermissions(tokenGroupId, tokenGroupPermissions, ud);
        return ResponseEntity.ok(ApiResponse.builder().success(true).build());
    }

    /**
     * Mirrors the add handler on the same path, using DELETE. The permissions to remove travel in
     * the request body, so clients must send a body with this DELETE.
     */
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(value = "{token_group_id}/permissions",
            method = RequestMethod.DELETE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @CheckIgnite
    public ResponseEntity<ApiResponse> deleteTokenGroupPermissions(@PathVariable("token_group_id") String tokenGroupId,
                                        @RequestBody() List<TokenGroupPermission> tokenGroupPermissions,
                                        JwtAuthenticationToken principal) throws DamaskException {
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        tokenGroupService.deleteTokenGroupPermissions(tokenGroupId, tokenGroupPermissions, ud);
        return ResponseEntity.ok(ApiResponse.builder().success(true).build());
    }


    /**
     * Single constructor, so Spring injects TokenGroupService through it.
     */
    public TokenGroupController(final TokenGroupService tokenGroupService) {
        this.tokenGroupService = tokenGroupService;
    }
}
