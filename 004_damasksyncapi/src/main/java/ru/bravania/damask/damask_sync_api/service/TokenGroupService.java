/*
 * Manages token groups and the user grants that allow tokenizing, detokenizing and searching
 * within each group. Create and update check the request in a fixed order (name, uniqueness,
 * template, then every referenced user and masking rule) before they write anything. The group row
 * goes through the token group repository and the grants through the security repository, as
 * separate calls. Update reconciles grants against a snapshot of the group's current grants: it
 * adds missing ones, deletes ones the request no longer lists and adjusts detokenize masking
 * rules. The add and delete permission methods check a whole batch before changing any grant.
 */
package ru.bravania.damask.damask_sync_api.service;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.ObjectType;
import ru.bravania.damask.damask_sync_api.model.OrderBy;
import ru.bravania.damask.damask_sync_api.model.Permission;
import ru.bravania.damask.damask_sync_api.model.SearchQuery;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.TokenGroupPermission;
import ru.bravania.damask.damask_sync_api.model.api.UpdatableTokenGroup;
import ru.bravania.damask.damask_sync_api.model.api.UserWithMaskingRule;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.model.security.UserDetails;
import ru.bravania.damask.damask_sync_api.model.system.DamaskUser;
import ru.bravania.damask.damask_sync_api.model.system.ObjectPermission;
import ru.bravania.damask.damask_sync_api.model.system.TokenGroup;
import ru.bravania.damask.damask_sync_api.repository.ISecurityRepository;
import ru.bravania.damask.damask_sync_api.repository.ITokenGroupRepository;
import ru.bravania.damask.damask_sync_api.service.tokenTemplate.ITokenTemplate;
import ru.bravania.damask.damask_sync_api.utils.QueryUtils;

@Service
@AllArgsConstructor
@Slf4j
public class TokenGroupService {
    private final ISecurityRepository securityRepository;
    private final ITokenGroupRepository tokenGroupRepository;
    private final TokenTemplateService tokenTemplateService;
    private final MaskingRuleService maskingRuleService;
    private final UserService userService;

    /**
     * Only these three permissions may be granted or revoked through addTokenGroupPermissions and
     * deleteTokenGroupPermissions. validateTokenGroupPermission rejects any other with DME1502,
     * and that error lists the texts of these three.
     */
    private final Permission[] allowedPermissions = new Permission[]{Permission.TOKENGROUP_DETOKENIZE, Permission.TOKENGROUP_TOKENIZE, Permission.TOKENGROUP_SEARCH};
    /**
     * Only users can hold grants through the batch methods, so after validation every batch entry
     * takes the USER lookup branch in the add and delete methods.
     */
    private final ObjectType[] allowedObjectTypes = new ObjectType[]{ObjectType.USER};

    public Optional<TokenGroup> findTokenGroupByName(String name) {
        return tokenGroupRepository.findByName(name);
    }

    public Optional<TokenGroup> findTokenGroupById(String id) {
        return tokenGroupRepository.findById(id);
    }

    /**
     * Loads the group and, when includePermissions is true, attaches every grant whose target is
     * this id with type TOKEN_GROUP. When no group is found, the result is empty and grants are
     * never queried.
     */
    public Optional<TokenGroup> findTokenGroupById(String id, Boolean includePermissions) {
        Optional<TokenGroup> tg = tokenGroupRepository.findById(id);
        if(tg.isPresent()) {
            if(includePermissions) {
                tg.get().setPermissions(securityRepository.findPermissionsByTarget(id, ObjectType.TOKEN_GROUP));
            }
            return tg;
        }
        else{
            return Optional.empty();
        }
    }

    /**
     * Parses the raw query and the sort parameters against the repository's searchable field list,
     * so both filtering and sorting are limited to those fields. Limit and offset go to the
     * repository unchanged.
     */
    public PaginatedList<TokenGroup> getAllPaginaged(Integer limit, Integer offset, String query, String sortBy, String sortOrder, UserDetails userDetails) throws DamaskException {

        SearchQuery searchQuery = QueryUtils.parseSearchQuery(query, Arrays.asList(tokenGroupRepository.getSearchableTokenGroupFields()));
        OrderBy orderBy = QueryUtils.parseOrderBy(sortBy, sortOrder, Arrays.asList(tokenGroupRepository.getSearchableTokenGroupFields()));
        return tokenGroupRepository.getAllPaginated(limit, offset, searchQuery, orderBy);
    }

    /**
     * Each of these three checks asks whether the user, as object type USER, holds the named
     * permission on the group, as target type TOKEN_GROUP.
     */
    public boolean hasSearchAccess(String userId, String tokenGroupId ){
        return securityRepository.hasPermission(userId, ObjectType.USER, tokenGroupId, ObjectType.TOKEN_GROUP, Permission.TOKENGROUP_SEARCH);
    }
    public boolean hasTokenizeAccess(String userId, String tokenGroupId ){
        return securityRepository.hasPermission(userId, ObjectType.USER, tokenGroupId, ObjectType.TOKEN_GROUP, Permission.TOKENGROUP_TOKENIZE);
    }
    public boolean hasDetokenizeAccess(String userId, String tokenGroupId ){
        return securityRepository.hasPermission(userId, ObjectType.USER, tokenGroupId, ObjectType.TOKEN_GROUP, Permission.TOKENGROUP_DETOKENIZE);
    }
    /**
     * Returns the detokenize grant itself rather than a boolean, so the caller can read its
     * masking rule id. Elsewhere in this class a null from findPermission is treated as no grant.
     */
    public ObjectPermission getDetokenizePermission(String userId, String tokenGroupId ){
        return securityRepository.findPermission(userId, ObjectType.USER, tokenGroupId, ObjectType.TOKEN_GROUP, Permission.TOKENGROUP_DETOKENIZE);
    }

    /**
     * The order of checks decides which error the caller sees. A null or empty name gives DME1005,
     * a taken name DME1007, a missing template id DME1006 and an unknown template DME2001. All of
     * these come before any user or masking rule is looked up.
     */
    public TokenGroup createTokenGroup(UpdatableTokenGroup newTokenGroup, UserDetails ud) throws DamaskException, JsonProcessingException {
        if(newTokenGroup.getName() == null || newTokenGroup.getName().isEmpty()){
            throw new DamaskException(Message.DME1005, Language.en);
        }
        Optional<TokenGroup> existingTokenGroup = findTokenGroupByName(newTokenGroup.getName());
        if(existingTokenGroup.isPresent()){
            throw new DamaskException(Message.DME1007, Language.en, newTokenGroup.getName());
        }
        if(newTokenGroup.getDefaultTemplateId() == null || newTokenGroup.getDefaultTemplateId().isEmpty()){
            throw new DamaskException(Message.DME1006, Language.en);
        }
        else{
            if(!tokenTemplateService.getById(newTokenGroup.getDefaultTemplateId()).isPresent()){
                throw new DamaskException(Message.DME2001, Language.en, newTokenGroup.getDefaultTemplateId());
            }
        }
        // Every listed user must exist (DME0003) and every non-empty masking rule id must resolve
        // (DME2109). This happens before the row is created, so a bad reference leaves nothing
        // written.
        validateTokenGroupPermissionsUpdate(newTokenGroup);
        // A user listed both plainly and with a masking rule keeps only the masking entry.
        // Example: detokenizePermittedUsers [u1, u2] plus a masking entry {u1, r1} gives u1 one
        // detokenize grant carrying r1 and u2 one grant with no rule.
        deduplicateDetokenizePermissions(newTokenGroup);
        // A null storeFields is stored as false; an explicit true or false is kept.
        if(newTokenGroup.getStoreFields() == null){
            newTokenGroup.setStoreFields(false);
        }
        // Grants are written only after the row exists, because they need its generated id. If the
        // re-read finds nothing, no grants are created and null is returned.
        String newGroupId = tokenGroupRepository.create(newTokenGroup);
        TokenGroup tokenGroup = tokenGroupRepository.findById(newGroupId).orElse(null);
        if(tokenGroup != null){
            if(newTokenGroup.getTokenizePermittedUsers() != null){
                // Collecting into a set drops repeated ids, so the same user listed twice gets one
                // tokenize grant.
                for(String userId: newTokenGroup.getTokenizePermittedUsers().stream().collect(Collectors.toSet())) {
                    securityRepository.createPermission(userId, ObjectType.USER, tokenGroup.getId(),  ObjectType.TOKEN_GROUP, Permission.TOKENGROUP_TOKENIZE, null);
                }
            }
            if(newTokenGroup.getDetokenizePermittedUsers() != null){
                for(String userId:newTokenGroup.getDetokenizePermittedUsers().stream().collect(Collectors.toSet())){
                    securityRepository.createPermission(userId, ObjectType.USER, tokenGroup.getId(),  ObjectType.TOKEN_GROUP, Permission.TOKENGROUP_DETOKENIZE, null);
                }
            }
            if(newTokenGroup.getDetokenizePermittedUsersWithMaskingRules() != null){
                for(UserWithMaskingRule uwmr:newTokenGroup.getDetokenizePermittedUsersWithMaskingRules().stream().collect(Collectors.toSet())){
                    // An empty masking rule id is stored as null, the same as sending no rule.
                    securityRepository.createPermission(uwmr.getUserId(), ObjectType.USER, tokenGroup.getId(),  ObjectType.TOKEN_GROUP, Permission.TOKENGROUP_DETOKENIZE, (uwmr.getMaskingRuleId() == null || uwmr.getMaskingRuleId().isEmpty()) ? null : uwmr.getMaskingRuleId());
                }
            }
            if(newTokenGroup.getSearchPermittedUsers() != null){
                for(String userId: newTokenGroup.getSearchPermittedUsers().stream().collect(Collectors.toSet())){
                    securityRepository.createPermission(userId, ObjectType.USER, tokenGroup.getId(),  ObjectType.TOKEN_GROUP, Permission.TOKENGROUP_SEARCH, null);
                }
            }
        }
        return tokenGroup;
    }

    /**
     * Checks existence only. A null or empty list is skipped, and the first unknown user or
     * masking rule aborts with DME0003 or DME2109 carrying that id. A masking entry whose rule id
     * is null or empty needs only its user to exist.
     */
    private void validateTokenGroupPermissionsUpdate(UpdatableTokenGroup updatableTokenGroup) throws DamaskException {
        if(updatableTokenGroup.getTokenizePermittedUsers() != null && !updatableTokenGroup.getTokenizePermittedUsers().isEmpty()){
            for(String uid: updatableTokenGroup.getTokenizePermittedUsers() ){
                if(userService.findUserById(uid) == null){
                    throw new DamaskException(Message.DME0003, Language.en, uid);
                }
            }
        }
        if(updatableTokenGroup.getDetokenizePermittedUsers() != null && !updatableTokenGroup.getDetokenizePermittedUsers().isEmpty()){
            for(String uid: updatableTokenGroup.getDetokenizePermittedUsers() ){
                if(userService.findUserById(uid) == null){
                    throw new DamaskException(Message.DME0003, Language.en, uid);
                }
            }
        }
        if(updatableTokenGroup.getSearchPermittedUsers() != null && !updatableTokenGroup.getSearchPermittedUsers().isEmpty()){
            for(String uid: updatableTokenGroup.getSearchPermittedUsers() ){
                if(userService.findUserById(uid) == null){
                    throw new DamaskException(Message.DME0003, Language.en, uid);
                }
            }
        }
        if(updatableTokenGroup.getDetokenizePermittedUsersWithMaskingRules() != null && !updatableTokenGroup.getDetokenizePermittedUsersWithMaskingRules().isEmpty()){
            for(UserWithMaskingRule uwmr: updatableTokenGroup.getDetokenizePermittedUsersWithMaskingRules() ){
                if(userService.findUserById(uwmr.getUserId()) == null){
                    throw new DamaskException(Message.DME0003, Language.en, uwmr.getUserId());
                }
                if(uwmr.getMaskingRuleId() != null && !uwmr.getMaskingRuleId().isEmpty()) {
                    if (maskingRuleService.findById(uwmr.getMaskingRuleId()).isEmpty()) {
                        throw new DamaskException(Message.DME2109, Language.en, uwmr.getMaskingRuleId());
                    }
                }
            }
        }
    }

    /**
     * Works in place on the request: it removes from the plain detokenize list every user who also
     * has a masking entry, so later steps see each detokenize user once. It does nothing unless
     * both lists are non-null, and the plain list returned by the getter must support removal.
     */
    private void deduplicateDetokenizePermissions(UpdatableTokenGroup tg) throws DamaskException {
        if(tg.getDetokenizePermittedUsersWithMaskingRules() != null && tg.getDetokenizePermittedUsers() != null){
            for(UserWithMaskingRule u: tg.getDetokenizePermittedUsersWithMaskingRules()) {
                if (tg.getDetokenizePermittedUsers().stream().anyMatch(x -> u.getUserId().equals(x))) {
                    tg.getDetokenizePermittedUsers().removeIf(x -> u.getUserId().equals(x));
                }
            }
        }
    }

    /**
     * Throws DME1004 for an unknown id before deleting anything. Grants targeting the group are
     * removed before the group row, so once both steps finish no grant points at the deleted
     * group.
     */
    public void deleteTokenGroupById(String tokenGroupId, UserDetails ud) throws DamaskException {
        validateTokenGroupById(tokenGroupId);
        //удаляем разрешения
        securityRepository.deletePermissionsByTarget(tokenGroupId, ObjectType.TOKEN_GROUP);
        //удаляем саму группу
        tokenGroupRepository.delete(tokenGroupId);
    }

    /**
     * Applies a partial update. A body carrying its own id is rejected with DME1009. A null name
     * keeps the current one, an empty name fails with DME1005, and a name held by another group
     * fails with DME1007, while re-sending the group's own name passes.
     */
    public TokenGroup updateTokenGroup(String tokenGroupId, UpdatableTokenGroup updatableTokenGroup, UserDetails ud) throws DamaskException, JsonProcessingException {
        validateTokenGroupById(tokenGroupId);
        if(updatableTokenGroup == null){
            throw new DamaskException(Message.DME1008, Language.en);
        }
        if(updatableTokenGroup.getId() != null && !updatableTokenGroup.getId().isEmpty()){
            throw new DamaskException(Message.DME1009, Language.en);
        }
        if(updatableTokenGroup.getName()!= null ){
            if(updatableTokenGroup.getName().isEmpty()){
                throw new DamaskException(Message.DME1005, Language.en);
            }
            else{
                Optional<TokenGroup> existingTokenGroup = findTokenGroupByName(updatableTokenGroup.getName());
                if(existingTokenGroup.isPresent() && !existingTokenGroup.get().getId().equals(tokenGroupId)){
                    throw new DamaskException(Message.DME1007, Language.en, updatableTokenGroup.getName());
                }
            }
        }
        // validateParams runs only in this branch, against the newly named template and the params
        // sent with it.
        if(updatableTokenGroup.getDefaultTemplateId()!= null && !updatableTokenGroup.getDefaultTemplateId().isEmpty()){
            Optional<ITokenTemplate> tokenTemplate = tokenTemplateService.getById(updatableTokenGroup.getDefaultTemplateId());
            if(!tokenTemplate.isPresent()){
                throw new DamaskException(Message.DME2001, Language.en, updatableTokenGroup.getDefaultTemplateId());
            }
            tokenTemplate.get().validateParams(updatableTokenGroup.getDefaultTemplateParams());
        }
        validateTokenGroupPermissionsUpdate(updatableTokenGroup);
        deduplicateDetokenizePermissions(updatableTokenGroup);
        // Once any of the four lists is non-null, each list is taken as the full desired set and a
        // null list as empty. Example: sending only searchPermittedUsers [u1] keeps or adds u1's
        // search grant and deletes every tokenize and detokenize grant on the group. When all four
        // are null, grants are left untouched.
        if(updatableTokenGroup.getTokenizePermittedUsers() != null ||
           updatableTokenGroup.getDetokenizePermittedUsers() != null ||
           updatableTokenGroup.getSearchPermittedUsers() != null ||
           updatableTokenGroup.getDetokenizePermittedUsersWithMaskingRules() != null )
        {
            // The snapshot is taken before any create. The deletion loops below therefore go over
            // only grants that existed before this call and never remove grants just added.
            List<ObjectPermission> currentPerms = securityRepository.findPermissionsByTarget(tokenGroupId, ObjectType.TOKEN_GROUP);

            if(updatableTokenGroup.getTokenizePermittedUsers() != null){
                for(String userId: updatableTokenGroup.getTokenizePermittedUsers().stream().collect(Collectors.toSet())) {
                    //проверка на существование идентичного разрешения
                    if(currentPerms.stream().noneMatch(p -> p.getObjectId().equals(userId) && p.getObjectType().equals(ObjectType.USER) && p.getPermission().equals(Permission.TOKENGROUP_TOKENIZE))) {
                        securityRepository.createPermission(userId, ObjectType.USER, tokenGroupId, ObjectType.TOKEN_GROUP, Permission.TOKENGROUP_TOKENIZE, null);
                    }
                }

            }
            if(updatableTokenGroup.getDetokenizePermittedUsers() != null){
                for(String userId: updatableTokenGroup.getDetokenizePermittedUsers().stream().collect(Collectors.toSet())) {
                    //проверка на существование идентичного разрешения
                    if(currentPerms.stream().noneMatch(p -> p.getObjectId().equals(userId) && p.getObjectType().equals(ObjectType.USER) && p.getPermission().equals(Permission.TOKENGROUP_DETOKENIZE))) {
                        securityRepository.createPermission(userId, ObjectType.USER, tokenGroupId, ObjectType.TOKEN_GROUP, Permission.TOKENGROUP_DETOKENIZE, null);
                    }
                }
            }
            if(updatableTokenGroup.getDetokenizePermittedUsersWithMaskingRules() != null){
                for(UserWithMaskingRule u: updatableTokenGroup.getDetokenizePermittedUsersWithMaskingRules().stream().collect(Collectors.toSet())){
                    // A masking entry creates a grant only when the user holds no detokenize grant
                    // yet, whatever that grant's rule. The rule of an existing grant is adjusted
                    // in the reconciliation loop below instead.
                    if(currentPerms.stream().noneMatch(p -> p.getObjectId().equals(u.getUserId()) && p.getObjectType().equals(ObjectType.USER) && p.getPermission().equals(Permission.TOKENGROUP_DETOKENIZE))) {
                        securityRepository.createPermission(u.getUserId(), ObjectType.USER, tokenGroupId, ObjectType.TOKEN_GROUP, Permission.TOKENGROUP_DETOKENIZE, (u.getMaskingRuleId() == null || u.getMaskingRuleId().isEmpty()) ? null : u.getMaskingRuleId());
                    }
                }
            }
            if(updatableTokenGroup.getSearchPermittedUsers() != null){
                for(String userId: updatableTokenGroup.getSearchPermittedUsers().stream().collect(Collectors.toSet())) {
                    //проверка на существование идентичного разрешения
                    if(currentPerms.stream().noneMatch(p -> p.getObjectId().equals(userId) && p.getObjectType().equals(ObjectType.USER) && p.getPermission().equals(Permission.TOKENGROUP_SEARCH))) {
                        securityRepository.createPermission(userId, ObjectType.USER, tokenGroupId, ObjectType.TOKEN_GROUP, Permission.TOKENGROUP_SEARCH, null);
                    }
                }
            }


            //удаляем
            for(ObjectPermission objectPermission: currentPerms.stream().filter(p -> p.getPermission().equals(Permission.TOKENGROUP_TOKENIZE) && p.getObjectType().equals(ObjectType.USER)).collect(Collectors.toList())){
                // A tokenize grant survives only if its holder appears in the new tokenize list.
                if (updatableTokenGroup.getTokenizePermittedUsers() == null || updatableTokenGroup.getTokenizePermittedUsers().stream().noneMatch(p -> p.equals(objectPermission.getObjectId())))
                {
                    securityRepository.deletePermissionById(objectPermission.getId());
                }
            }
            for(ObjectPermission objectPermission: currentPerms.stream().filter(p -> p.getPermission().equals(Permission.TOKENGROUP_DETOKENIZE) && p.getObjectType().equals(ObjectType.USER)).collect(Collectors.toList())){
                // A detokenize grant is deleted when its holder is in neither the plain list nor
                // the masking list. Otherwise it is kept and its masking rule is reconciled.
                if ((updatableTokenGroup.getDetokenizePermittedUsers() == null || updatableTokenGroup.getDetokenizePermittedUsers().stream().noneMatch(p -> p.equals(objectPermission.getObjectId())))
                        && (updatableTokenGroup.getDetokenizePermittedUsersWithMaskingRules() == null || updatableTokenGroup.getDetokenizePermittedUsersWithMaskingRules().stream().noneMatch(p -> p.getUserId().equals(objectPermission.getObjectId())))) {
                    securityRepository.deletePermissionById(objectPermission.getId());
                }
                else
                {
                    // The grant has no rule now. If the holder has a masking entry, the grant
                    // takes that entry's rule, with an empty id stored as null. A holder listed
                    // only plainly keeps the grant unchanged.
                    if(objectPermission.getMaskingRuleId() == null)
                    {
                        if(updatableTokenGroup.getDetokenizePermittedUsersWithMaskingRules()!= null){
                            Optional<UserWithMaskingRule> u = updatableTokenGroup.getDetokenizePermittedUsersWithMaskingRules().stream().filter(p -> p.getUserId().equals(objectPermission.getObjectId())).findFirst();
                            if(u.isPresent()) {
                                securityRepository.updatePermissionMaskingRuleId(objectPermission.getId(), (u.get().getMaskingRuleId() == null || u.get().getMaskingRuleId().isEmpty()) ? null : u.get().getMaskingRuleId());
                            }
                        }
                    }
                    else{
                        //удаляем маску
                        if(objectPermission.getMaskingRuleId() != null){
                            if(updatableTokenGroup.getDetokenizePermittedUsersWithMaskingRules()!= null){
                                Optional<UserWithMaskingRule> u = updatableTokenGroup.getDetokenizePermittedUsersWithMaskingRules().stream().filter(p -> p.getUserId().equals(objectPermission.getObjectId())).findFirst();
                                if(u.isPresent()) {
                                    // The rule is rewritten only when it differs. Example: with
                                    // existing rule r1, the entry {u1, r2} sets r2, and {u1, ""}
                                    // clears the rule, because "" differs from r1 and is stored as
                                    // null.
                                    if(!objectPermission.getMaskingRuleId().equals(u.get().getMaskingRuleId())) {
                                        securityRepository.updatePermissionMaskingRuleId(objectPermission.getId(), (u.get().getMaskingRuleId() == null || u.get().getMaskingRuleId().isEmpty()) ? null : u.get().getMaskingRuleId());
                                    }
                                }
                            }
                            // A holder now listed plainly loses its rule. Deduplication already
                            // removed masking users from the plain list, so this only fires for
                            // holders sent without a masking entry. Example: an existing grant for
                            // u1 with r1 and a request with detokenizePermittedUsers [u1] leaves
                            // u1 with no rule.
                            if(updatableTokenGroup.getDetokenizePermittedUsers() != null && updatableTokenGroup.getDetokenizePermittedUsers().stream().anyMatch(x -> objectPermission.getObjectId().equals(x))){
                                securityRepository.updatePermissionMaskingRuleId(objectPermission.getId(), null);
                            }
                        }

                    }
                }
            }
            for(ObjectPermission objectPermission: currentPerms.stream().filter(p -> p.getPermission().equals(Permission.TOKENGROUP_SEARCH) && p.getObjectType().equals(ObjectType.USER)).collect(Collectors.toList())){
                // Search grants follow the same keep-if-listed rule as tokenize grants.
                if (updatableTokenGroup.getSearchPermittedUsers() == null || updatableTokenGroup.getSearchPermittedUsers().stream().noneMatch(p -> p.equals(objectPermission.getObjectId())))
                {
                    securityRepository.deletePermissionById(objectPermission.getId());
                }
            }

        }
        // The group row is written only when a name, description, template id, template params or
        // store_fields is present. An empty description still counts, so it can clear the field.
        if(
                (updatableTokenGroup.getName() != null && !updatableTokenGroup.getName().isEmpty()) ||
                (updatableTokenGroup.getDescription() != null) ||
                (updatableTokenGroup.getDefaultTemplateId() != null && !updatableTokenGroup.getDefaultTemplateId().isEmpty()) ||
                updatableTokenGroup.getDefaultTemplateParams() != null || updatableTokenGroup.getStoreFields() != null){
            tokenGroupRepository.update(tokenGroupId, updatableTokenGroup);
        }
       // Returns the group re-read without grants attached, or null when that lookup finds
       // nothing.
       return findTokenGroupById(tokenGroupId).orElse(null);
    }


    /**
     * The first loop checks every entry, including that each user exists, so one bad entry aborts
     * the call before any grant is written.
     */
    public void addTokenGroupPermissions(String tokenGroupId, List<TokenGroupPermission> tokenGroupPermissions, UserDetails ud) throws DamaskException {
        validateTokenGroupById(tokenGroupId);
        if(tokenGroupPermissions != null && !tokenGroupPermissions.isEmpty()){
            for(TokenGroupPermission p: tokenGroupPermissions){
                validateTokenGroupPermission(p);
                ObjectType objectType = ObjectType.fromString(p.getObjectType());
                Permission.fromString(p.getPermission());
                if(objectType.equals(ObjectType.USER)){
                    DamaskUser damaskUser = userService.findUserById(p.getObjectId());
                    if(damaskUser == null){
                        throw new DamaskException(Message.DME0003, Language.en, p.getObjectId());
                    }

                }

            }
            for(TokenGroupPermission p: tokenGroupPermissions) {
                ObjectType objectType = ObjectType.fromString(p.getObjectType());
                Permission permission = Permission.fromString(p.getPermission());
                //разрешение должно быть уникальным
                if(!securityRepository.hasPermission(p.getObjectId(), objectType, tokenGroupId,  ObjectType.TOKEN_GROUP, permission)) {
                    // A grant counts as existing by holder, type and permission only. An existing
                    // detokenize grant stays as it is even if this entry names a different masking
                    // rule.
                    securityRepository.createPermission(p.getObjectId(), objectType, tokenGroupId,  ObjectType.TOKEN_GROUP, permission, p.getMaskingRuleId());
                }
            }
        }
    }

    /**
     * The first loop throws DME1506 if any named grant does not exist, so nothing is deleted
     * unless every grant in the batch is found.
     */
    public void deleteTokenGroupPermissions(String tokenGroupId, List<TokenGroupPermission> tokenGroupPermissions, UserDetails userDetails) throws DamaskException {
        validateTokenGroupById(tokenGroupId);
        if(tokenGroupPermissions != null && !tokenGroupPermissions.isEmpty()){
            for(TokenGroupPermission p: tokenGroupPermissions){
                validateTokenGroupPermission(p);
                ObjectType objectType = ObjectType.fromString(p.getObjectType());
                Permission permission = Permission.fromString(p.getPermission());
                if(objectType.equals(ObjectType.USER)){
                    DamaskUser damaskUser = userService.findUserById(p.getObjectId());
                    if(damaskUser == null){
                        throw new DamaskException(Message.DME0003, Language.en, p.getObjectId());
                    }
                }
                ObjectPermission objectPermission = securityRepository.findPermission(p.getObjectId(), objectType, tokenGroupId,  ObjectType.TOKEN_GROUP, permission);
                if(objectPermission == null){
                    throw new DamaskException(Message.DME1506, Language.en, p.getPermission(), p.getObjectId(), p.getObjectType(),  tokenGroupId, ObjectType.TOKEN_GROUP.getText());
                }
            }
            for(TokenGroupPermission p: tokenGroupPermissions) {
                ObjectType objectType = ObjectType.fromString(p.getObjectType());
                Permission permission = Permission.fromString(p.getPermission());
                // Looked up again because the first pass kept no references; a grant already
                // removed earlier in this batch is skipped.
                ObjectPermission objectPermission = securityRepository.findPermission(p.getObjectId(), objectType, tokenGroupId,  ObjectType.TOKEN_GROUP, permission);
                if(objectPermission != null) {
                    securityRepository.deletePermissionById(objectPermission.getId());
                }
            }
        }
    }


    /**
     * The order of checks decides the error. A missing permission gives DME1501 and a disallowed
     * one DME1502; a missing object type gives DME1503, a disallowed type DME1504 and a missing
     * object id DME1505. A non-empty masking rule id is accepted only on detokenize (DME1507) and
     * must exist (DME2109).
     */
    private void validateTokenGroupPermission(TokenGroupPermission p) throws DamaskException {
        if(p.getPermission() == null || p.getPermission().isEmpty()){
            throw new DamaskException(Message.DME1501, Language.en);
        }
        if(!Arrays.asList(allowedPermissions).contains(Permission.fromString(p.getPermission()))){
            throw new DamaskException(Message.DME1502, Language.en, p.getPermission(), ObjectType.TOKEN_GROUP.getText(), String.join(", ", Arrays.asList(allowedPermissions).stream().map(x -> x.getText()).collect(Collectors.toList())));
        }
        if(p.getObjectType() == null || p.getObjectType().isEmpty()){
            throw new DamaskException(Message.DME1503, Language.en);
        }
        if(!Arrays.asList(allowedObjectTypes).contains(ObjectType.fromString(p.getObjectType()))){
            throw new DamaskException(Message.DME1504, Language.en, p.getObjectType(), String.join(", ", Arrays.asList(allowedObjectTypes).stream().map(x -> x.getText()).collect(Collectors.toList())));
        }
        if(p.getObjectId() == null || p.getObjectId().isEmpty()){
            throw new DamaskException(Message.DME1505, Language.en);
        }
        if(p.getMaskingRuleId() != null && !p.getMaskingRuleId().isEmpty() ){
            if(!Permission.fromString(p.getPermission()).equals(Permission.TOKENGROUP_DETOKENIZE)){
                throw new DamaskException(Message.DME1507, Language.en);
            }
            if(maskingRuleService.findById(p.getMaskingRuleId()).isEmpty()){
                throw new DamaskException(Message.DME2109, Language.en, p.getMaskingRuleId());
            }
        }
    }

    /**
     * Shared guard for the delete, update and permission methods. It throws DME1004 with the id
     * when no group has that id.
     */
    private void validateTokenGroupById(String tokenGroupId) throws DamaskException {
        Optional<TokenGroup> tokenGroup = findTokenGroupById(tokenGroupId);
        if (!tokenGroup.isPresent()) {
            throw new DamaskException(Message.DME1004, Language.en, tokenGroupId);
        }
    }

}
