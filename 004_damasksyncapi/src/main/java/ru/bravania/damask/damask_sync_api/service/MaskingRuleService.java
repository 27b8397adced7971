/*
 * Validates and stores masking rules. Each rule has a default masking type with parameters, plus
 * optional per-entity schemas that each name their own type and parameters. Create and update run
 * every check before the repository write and then read the rule back by id, so a rejected request
 * stores nothing. Type lookups go through MaskingRuleTypeService, and delete asks the security
 * repository whether a permission still uses the rule. Failures surface as DamaskException with a
 * message code and English as the language.
 */
package ru.bravania.damask.damask_sync_api.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.DamaskParameter;
import ru.bravania.damask.damask_sync_api.model.OrderBy;
import ru.bravania.damask.damask_sync_api.model.SearchQuery;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.UpdatableMaskingRule;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.model.security.UserDetails;
import ru.bravania.damask.damask_sync_api.model.system.MaskingRule;
import ru.bravania.damask.damask_sync_api.model.system.MaskingRuleSchema;
import ru.bravania.damask.damask_sync_api.repository.IMaskingRuleRepository;
import ru.bravania.damask.damask_sync_api.repository.ISecurityRepository;
import ru.bravania.damask.damask_sync_api.service.maskingRuleType.IMaskingRuleType;
import ru.bravania.damask.damask_sync_api.utils.QueryUtils;

@Service
@AllArgsConstructor
@Slf4j
public class MaskingRuleService {

    /**
     * Resolves type ids to IMaskingRuleType instances; their declared params and validateParams
     * drive validateMaskingRule.
     */
    private final MaskingRuleTypeService maskingRuleTypeService;
    private final IMaskingRuleRepository maskingRuleRepository;
    private final ISecurityRepository securityRepository;

    /**
     * The repository's searchable field list serves as the field list for both the search query
     * and the sort. QueryUtils turns the raw strings into SearchQuery and OrderBy, and limit and
     * offset reach the repository unchanged.
     */
    public PaginatedList<MaskingRule> getAllPaginated(final Integer limit, final Integer offset, final String query, final String sortBy, final String sortOrder, final UserDetails userDetails) throws DamaskException {
        final SearchQuery searchQuery = QueryUtils.parseSearchQuery(query, Arrays.asList(maskingRuleRepository.getSearchableMaskingRuleFields()));
        final OrderBy orderBy = QueryUtils.parseOrderBy(sortBy, sortOrder, Arrays.asList(maskingRuleRepository.getSearchableMaskingRuleFields()));
        return maskingRuleRepository.getAllPaginated(limit, offset, searchQuery, orderBy);
    }

    public Optional<MaskingRule> findByName(final String name) {
        return maskingRuleRepository.findByName(name);
    }

    public Optional<MaskingRule> findById(final String id) {
        return maskingRuleRepository.findById(id);
    }

    /**
     * The order of checks decides which error a caller sees: missing name (DME2102), taken name
     * (DME2103), then the default type, then each schema.
     */
    public MaskingRule createMaskingRule(final UpdatableMaskingRule newMaskingRule, final UserDetails ud) throws DamaskException {
        // Step 1 - Validation fo all the params

        // Validate masking rule name not conflicting with existing ones
        if(newMaskingRule.getName() == null || newMaskingRule.getName().isEmpty()){
            throw new DamaskException(Message.DME2102, Language.en);
        }
        // On create, any existing rule with this name is a conflict.
        final Optional<MaskingRule> existingRule = findByName(newMaskingRule.getName());
        if(existingRule.isPresent()){
            throw new DamaskException(Message.DME2103, Language.en, newMaskingRule.getName());
        }

        // Validate default masking type and its params
        if(newMaskingRule.getDefaultMaskingRuleParams() == null){
            // A missing params map is replaced on the request object itself, so both validation
            // and the stored rule see an empty map rather than null.
            newMaskingRule.setDefaultMaskingRuleParams(new HashMap<>());
        }
        // Passing true skips the entity-name checks, because the default type is validated with a
        // null entity name.
        validateMaskingRule(newMaskingRule.getDefaultMaskingRuleTypeId(), newMaskingRule.getDefaultMaskingRuleParams(), null, true);

        // Validate schema related masking types and its params related to entities with no duplicated masking schemas for the same entities
        if(newMaskingRule.getMaskingSchemas() != null && !newMaskingRule.getMaskingSchemas().isEmpty()){
            // Duplicates are counted over the whole name list, so the first schema whose name
            // occurs twice fails. For example, entities [a, b, a] throw DME2112 for a. Null names
            // are counted too, so two unnamed schemas fail with DME2112 rather than DME2105.
            final List<String> entityNames = newMaskingRule.getMaskingSchemas().stream().map(x -> x.getEntityName()).collect(Collectors.toList());
            for(final MaskingRuleSchema mrs : newMaskingRule.getMaskingSchemas()){
                if(Collections.frequency(entityNames, mrs.getEntityName()) > 1) {
                    throw new DamaskException(Message.DME2112, Language.en, mrs.getEntityName());
                }
                if(mrs.getMaskingRuleParams() == null){
                    mrs.setMaskingRuleParams(new HashMap<>());
                }
                validateMaskingRule(mrs.getMaskingRuleTypeId(), mrs.getMaskingRuleParams(), mrs.getEntityName(), false);
            }
        }

        // Step 2 - creating the masking rule
        final String newMaskingRuleId = maskingRuleRepository.create(newMaskingRule);

        // Step 3 - returning newly created masking rule
        final MaskingRule maskingRule = maskingRuleRepository.findById(newMaskingRuleId).orElse(null);
        // Returns the rule as stored, read back by the id that create produced, or null if that
        // lookup finds nothing.
        return maskingRule;
    }

    /**
     * A null name, default type id or schema list skips that group of checks. The id must exist
     * before any other check runs.
     */
    public MaskingRule updateMaskingRule(final String maskingRuleId, final UpdatableMaskingRule maskingRule, final UserDetails ud) throws DamaskException {
        // Step1 - validation
        // Validate maskingRuleId
        validateMaskingRuleId(maskingRuleId);

        // Validate masking rule name not conflicting with existing ones
        if(maskingRule.getName() != null){
            if(maskingRule.getName().isEmpty()){
                throw new DamaskException(Message.DME2102, Language.en);
            }
            Optional<MaskingRule> existingRule = findByName(maskingRule.getName());
            // A match that carries this rule's own id just means the rule keeps its name, which is
            // allowed.
            if(existingRule.isPresent() && !existingRule.get().getId().equals(maskingRuleId)){
                throw new DamaskException(Message.DME2103, Language.en, maskingRule.getName());
            }
        }

        // Validate default masking type and its params
        if(maskingRule.getDefaultMaskingRuleTypeId() != null){
            if(maskingRule.getDefaultMaskingRuleParams() == null){
                maskingRule.setDefaultMaskingRuleParams(new HashMap<>());
            }
            validateMaskingRule(maskingRule.getDefaultMaskingRuleTypeId(), maskingRule.getDefaultMaskingRuleParams(), null, true);
        }

        // Validate schema related masking types and its params related to entities with no duplicated masking schemas for the same entities
        if(maskingRule.getMaskingSchemas() != null){
            // A non-null but empty list runs no checks. The duplicate and entity rules are the
            // same as in createMaskingRule.
            final List<String> entityNames = maskingRule.getMaskingSchemas().stream().map(x -> x.getEntityName()).collect(Collectors.toList());
            for(final MaskingRuleSchema mrs : maskingRule.getMaskingSchemas()){
                if(Collections.frequency(entityNames, mrs.getEntityName()) > 1) {
                    throw new DamaskException(Message.DME2112, Language.en, mrs.getEntityName());
                }
                if(mrs.getMaskingRuleParams() == null){
                    mrs.setMaskingRuleParams(new HashMap<>());
                }
                validateMaskingRule(mrs.getMaskingRuleTypeId(), mrs.getMaskingRuleParams(), mrs.getEntityName(), false);
            }
        }

        // Step 2 - updating the masking rule
        maskingRuleRepository.update(maskingRuleId, maskingRule);

        // Step 3 - returning updated masking rule
        return maskingRuleRepository.findById(maskingRuleId).orElse(null);
    }

    /**
     * Throws DME2110 or DME2109 for a missing or unknown id, and DME2111 while a permission still
     * references the rule. Only after these checks does the repository delete run.
     */
    public void deleteMaskingRule(final String maskingRuleId, final UserDetails ud) throws DamaskException {
        // Step1 - validation
        // Validate maskingRuleId
        validateMaskingRuleId(maskingRuleId);

        // checking that linked security exist which uses masking rule with maskingRuleId
        if(securityRepository.hasPermissionWithMaskingRule(maskingRuleId)){
            throw new DamaskException(Message.DME2111, Language.en, maskingRuleId);
        }

        // Step 2 - deleting masking rule
        maskingRuleRepository.delete(maskingRuleId);
    }

    // Validation
    private void validateMaskingRuleId(final String maskingRuleId) throws DamaskException {
        // Null and empty ids are rejected before the lookup, so the repository never sees them.
        if(maskingRuleId == null || maskingRuleId.isEmpty()){
            throw new DamaskException(Message.DME2110, Language.en);
        }
        final Optional<MaskingRule> maskingRule = findById(maskingRuleId);
        if(maskingRule.isEmpty()){
            throw new DamaskException(Message.DME2109, Language.en, maskingRuleId);
        }
    }

    /**
     * Checks one pair of type and params. The type id must resolve to a type. A non-default schema
     * needs an entity name other than the literal __default__. The supplied param names must match
     * the type's declared params exactly before the type's own validateParams runs. The callers
     * here always pass a non-null map.
     */
    private void validateMaskingRule(final String maskingRuleTypeId, final Map<String, Object> maskingRuleParams, final String entityName, final boolean isDefault) throws DamaskException {
        if(maskingRuleTypeId == null || maskingRuleTypeId.isEmpty()){
            throw new DamaskException(Message.DME2104, Language.en);
        }
        Optional<IMaskingRuleType> mrt = maskingRuleTypeService.getById(maskingRuleTypeId);
        if(!mrt.isPresent()){
            throw new DamaskException(Message.DME2101, Language.en, maskingRuleTypeId);
        }
        if(!isDefault){
            if(entityName == null || entityName.isEmpty()){
                throw new DamaskException(Message.DME2105, Language.en, maskingRuleTypeId);
            }
            if(entityName.equals("__default__")){
                throw new DamaskException(Message.DME2116, Language.en, "__default__");
            }
        }
        // Every supplied key needs a non-null value and a matching declared param. For example,
        // with declared {length, char}, supplying {length, char, extra} fails with DME2108 on
        // extra.
        for(String paramName : maskingRuleParams.keySet()){
            if(paramName == null || paramName.isEmpty()){
                throw new DamaskException(Message.DME2106, Language.en, paramName, mrt.get().getId());
            }
            if(maskingRuleParams.get(paramName) == null){
                throw new DamaskException(Message.DME2107, Language.en, paramName, mrt.get().getId());
            }
            DamaskParameter dp = mrt.get()
                    .getParamsInfo()
                    .stream()
                    .filter(x -> x.getId().equals(paramName))
                    .findFirst()
                    .orElse(null);
            if(dp == null){
                throw new DamaskException(Message.DME2108, Language.en, paramName, mrt.get().getId());
            }
        }
        // This checks the other direction: each declared param must be supplied. With declared
        // {length, char}, supplying only {length} fails with DME2113 for char.
        if(mrt.get().getParamsInfo() != null && !mrt.get().getParamsInfo().isEmpty()){
            for(final DamaskParameter dp : mrt.get().getParamsInfo()){
                if(maskingRuleParams != null && maskingRuleParams.keySet().stream().noneMatch(x -> dp.getId().equals(x))){
                    throw new DamaskException(Message.DME2113, Language.en, dp.getId(), mrt.get().getId());
                }
            }
        }
        // This runs only after the names match, so type-specific checks see every declared param
        // present with a non-null value.
        mrt.get().validateParams(maskingRuleParams);
    }
}
