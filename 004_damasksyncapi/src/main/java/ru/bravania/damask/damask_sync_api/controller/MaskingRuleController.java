/*
 * Exposes masking rules over HTTP under v1/masking_rule: paging, lookup by id, create, update and
 * delete, plus read-only listing of masking rule types. Each handler turns request parameters and
 * the caller's JWT into a service call and wraps the result in a 200 response. A missing rule or
 * type becomes a DamaskException with an English message code. The write operations require the
 * admin authority, while the rule reads only unpack the token. Rule data goes through
 * MaskingRuleService and type data through MaskingRuleTypeService.
 */
package ru.bravania.damask.damask_sync_api.controller;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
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
import ru.bravania.damask.damask_sync_api.model.api.MaskingRuleTypeResponse;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.UpdatableMaskingRule;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.model.security.UserDetails;
import ru.bravania.damask.damask_sync_api.model.system.MaskingRule;
import ru.bravania.damask.damask_sync_api.service.MaskingRuleService;
import ru.bravania.damask.damask_sync_api.service.MaskingRuleTypeService;
import ru.bravania.damask.damask_sync_api.service.maskingRuleType.IMaskingRuleType;
import ru.bravania.damask.damask_sync_api.utils.JwtUtils;

@Slf4j
@RestController
@CrossOrigin
@AllArgsConstructor
@RequestMapping("v1/masking_rule")
public class MaskingRuleController {
    /**
     * Both services arrive through the Lombok-generated constructor, so the controller keeps no
     * state of its own between requests.
     */
    private final MaskingRuleService maskingRuleService;
    private final MaskingRuleTypeService maskingRuleTypeService;

    /**
     * Missing query parameters fall back to limit 10, offset 0 and empty query and sort strings,
     * so a bare GET asks the service for the first ten rules with no filter or explicit sort. The
     * user details unpacked from the token are passed along with them.
     */
    @CheckIgnite
    @RequestMapping(value = "", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<PaginatedList<MaskingRule>> getAllPaginated(@RequestParam(value="limit", defaultValue="10") Integer limit,
                                                                      @RequestParam(value="offset", defaultValue="0") Integer offset,
                                                                      @RequestParam(value="query", defaultValue="") String query,
                                                                      @RequestParam(value="sort_by", defaultValue="") String sortBy,
                                                                      @RequestParam(value="sort_order", defaultValue="") String sortOrder,
                                                                      JwtAuthenticationToken principal) throws DamaskException {
        // A null principal would fail here with a NullPointerException before the service is called.
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        return ResponseEntity.ok(maskingRuleService.getAllPaginated(limit, offset, query, sortBy, sortOrder, ud));
    }

    /**
     * GET v1/masking_rule/types does not reach this handler, because Spring prefers the literal
     * /types mapping over the {masking_rule_id} variable. The path segment types therefore always
     * goes to getTypes.
     */
    @CheckIgnite
    @RequestMapping(value = "{masking_rule_id}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<MaskingRule> getById(@PathVariable("masking_rule_id") String maskingRuleId,
                                                 JwtAuthenticationToken principal) throws DamaskException {
        // The returned user details are not used here. Unlike the write handlers, this one does
        // not pass them on to the service.
        JwtUtils.getUserDetailsFromToken(principal.getToken());
        Optional<MaskingRule> maskingRule = maskingRuleService.findById(maskingRuleId);
        // An empty Optional from the service becomes DME2109 carrying the requested id, so the get
        // below is reached only when a rule was found.
        if (!maskingRule.isPresent())
            throw new DamaskException(Message.DME2109, Language.en, maskingRuleId);
        return ResponseEntity.ok(maskingRule.get());
    }

    /**
     * The hasAuthority('admin') check makes Spring method security refuse callers without that
     * authority before the body runs. Update and delete carry the same guard.
     */
    @CheckIgnite
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(value = "", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<MaskingRule> createMaskingRule(@RequestBody UpdatableMaskingRule newMaskingRule,
                                                           JwtAuthenticationToken principal) throws DamaskException {
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        // The service receives the request body together with the caller's details, and the rule
        // it returns is echoed back.
        return ResponseEntity.ok(maskingRuleService.createMaskingRule(newMaskingRule, ud));
    }

    @CheckIgnite
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(value = "{masking_rule_id}", method = RequestMethod.PATCH, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<MaskingRule> updateMaskingRule(@PathVariable("masking_rule_id") String maskingRuleId,
                                                           @RequestBody UpdatableMaskingRule newMaskingRule,
                                                           JwtAuthenticationToken principal) throws DamaskException {
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        // The rule id comes from the path, not from the body, and the caller's details go to the
        // service with it.
        return ResponseEntity.ok(maskingRuleService.updateMaskingRule(maskingRuleId, newMaskingRule, ud));
    }

    @CheckIgnite
    @PreAuthorize("hasAuthority('admin')")
    @RequestMapping(value = "{masking_rule_id}", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<ApiResponse> deleteMaskingRule(@PathVariable("masking_rule_id") String maskingRuleId,
                                                           JwtAuthenticationToken principal) throws DamaskException {
        UserDetails ud = JwtUtils.getUserDetailsFromToken(principal.getToken());
        maskingRuleService.deleteMaskingRule(maskingRuleId, ud);
        // The success flag is built only after deleteMaskingRule returns. If that call throws, the
        // exception propagates and no success body is produced.
        return ResponseEntity.ok(ApiResponse.builder().success(true).build());
    }

    /**
     * This handler takes no principal, so it does not unpack a token the way the rule handlers do.
     * Each type from the service is wrapped in a MaskingRuleTypeResponse, keeping the service's
     * order.
     */
    @CheckIgnite
    @RequestMapping(value = "/types", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<List<MaskingRuleTypeResponse>> getTypes() {
        return ResponseEntity.ok(maskingRuleTypeService
                .getAll()
                .stream()
                .map(x -> new MaskingRuleTypeResponse(x))
                .collect(Collectors.toList())
        );
    }


    @CheckIgnite
    @RequestMapping(value = "types/{masking_rule_type_id}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<MaskingRuleTypeResponse> getTypeById(@PathVariable("masking_rule_type_id") String maskingRuleTypeId) throws DamaskException {
        Optional<IMaskingRuleType> mrt = maskingRuleTypeService.getById(maskingRuleTypeId);
        // An unknown type id raises DME2101 with that id instead of returning an empty body.
        if (!mrt.isPresent())
            throw new DamaskException(Message.DME2101, Language.en, maskingRuleTypeId);
        return ResponseEntity.ok(new MaskingRuleTypeResponse(mrt.get()));
    }
}
