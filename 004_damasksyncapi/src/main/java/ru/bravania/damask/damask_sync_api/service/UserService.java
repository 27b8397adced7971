/*
 * Handles user accounts: listing and lookup, creation with field and password rules, role
 * assignment, updates gated by the caller's "admin" role, deletion guards, and login lockout
 * bookkeeping. All reads and writes go through IDamaskUserRepository. Passwords are hashed with
 * the injected PasswordEncoder before storage, and lockout limits come from SecurityConfig.
 * Mutating methods load the user first, throw DamaskException on any broken rule, and mostly
 * reload the user so callers see stored state. processFailedAuthAttempt and
 * processSuccessfulAuthAttempt keep the failure counter and lockout end in step, and unlockUser
 * reuses the success path.
 */
package ru.bravania.damask.damask_sync_api.service;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

import ru.bravania.damask.damask_sync_api.config.SecurityConfig;
import ru.bravania.damask.damask_sync_api.model.DamaskException;
import ru.bravania.damask.damask_sync_api.model.OrderBy;
import ru.bravania.damask.damask_sync_api.model.SearchQuery;
import ru.bravania.damask.damask_sync_api.model.api.PaginatedList;
import ru.bravania.damask.damask_sync_api.model.api.UpdatableDamaskUser;
import ru.bravania.damask.damask_sync_api.model.i18n.Language;
import ru.bravania.damask.damask_sync_api.model.i18n.Message;
import ru.bravania.damask.damask_sync_api.model.security.UserDetails;
import ru.bravania.damask.damask_sync_api.model.system.DamaskRole;
import ru.bravania.damask.damask_sync_api.model.system.DamaskUser;
import ru.bravania.damask.damask_sync_api.repository.IDamaskUserRepository;
import ru.bravania.damask.damask_sync_api.utils.QueryUtils;

@Service
public class UserService {

    private static final Logger log = LoggerFactory.getLogger(UserService.class);

    private final Map<String, DamaskUser> cacheById;
    private final Map<String, DamaskUser> cacheByLogin;

    private final IDamaskUserRepository userRepository;
    
    private final PasswordEncoder passwordEncoder;
    
    private final SecurityConfig securityConfig;
    
    /**
     * Midnight on 1970-01-01 serves as the "not locked" lockout end. New users and resets store
     * it, and processSuccessfulAuthAttempt treats any later lockout end as something to clear.
     */
    private final LocalDateTime minimumDate = LocalDate.of(1970, Month.JANUARY, 1).atStartOfDay();

    /**
     * Both lookup maps are created empty here, alongside the injected repository, encoder and
     * security settings.
     */
    @Autowired
    public UserService(IDamaskUserRepository userRepository, PasswordEncoder passwordEncoder, SecurityConfig securityConfig) {
        this.userRepository = userRepository;
        this.cacheById = new ConcurrentHashMap<>();
        this.cacheByLogin = new ConcurrentHashMap<>();
        this.passwordEncoder = passwordEncoder;
        this.securityConfig = securityConfig;
    }

    public List<DamaskUser> getAllUsers() {
        return userRepository.getAllUsers();
    }
    
    public PaginatedList<DamaskUser> getAllPaginaged(Integer limit, Integer offset, String query, String sortBy, String sortOrder, UserDetails userDetails)
            throws DamaskException {
        // Both the search query and the sort field are limited to the repository's searchable user
        // fields.
        SearchQuery searchQuery = QueryUtils.parseSearchQuery(query, Arrays.asList(userRepository.getSearchableUserFields()));
        OrderBy orderBy = QueryUtils.parseOrderBy(sortBy, sortOrder, Arrays.asList(userRepository.getSearchableUserFields()));
        return userRepository.getAllUsersPaginated(limit, offset, searchQuery, orderBy);
    }

    public DamaskUser findUserByUsername(String login) {
        return userRepository.findUserByUsername(login);
    }
    
    public DamaskUser findUserById(String id) {
        return userRepository.findUserById(id);
    }
    
    public DamaskUser addUserRole(String userId, String roleId, UserDetails ud)
            throws DamaskException {
        
        // The user must exist, or DME0003 is thrown with the id.
        DamaskUser user = userRepository.findUserById(userId);
        if (user == null) {
            throw new DamaskException(Message.DME0003, Language.en, userId);
        }
        
        List<DamaskRole> validRoles = userRepository.getAllRoles();
        
        // roleId must equal the id of one of the roles returned by getAllRoles, otherwise DME0008
        // is thrown.
        if (!validRoles.stream().anyMatch(x -> x.getId().equals(roleId))) {
            throw new DamaskException(Message.DME0008, Language.en, roleId);
        }
        
        // A user's roles are held as role id strings. Adding a role the user already has writes
        // nothing and still returns the user.
        if (!user.getRoles().stream().anyMatch(x -> x.equals(roleId))) {
            userRepository.addUserRole(userId, roleId);
        }
        
        return findUserById(userId);
    }
    
    public DamaskUser deleteUserRole(String userId, String roleId, UserDetails ud)
            throws DamaskException {
        
        DamaskUser user = userRepository.findUserById(userId);
        if (user == null) {
            throw new DamaskException(Message.DME0003, Language.en, userId);
        }
        
        List<DamaskRole> validRoles = userRepository.getAllRoles();
        
        if (!validRoles.stream().anyMatch(x -> x.getId().equals(roleId))) {
            throw new DamaskException(Message.DME0008, Language.en, roleId);
        }
        
        // Unlike adding, removing a role the user does not hold is an error, DME0015, rather than
        // a no-op.
        if (!user.getRoles().stream().anyMatch(x -> x.equals(roleId))) {
            throw new DamaskException(Message.DME0015, Language.en, userId, roleId);
        }
        
        userRepository.deleteUserRole(userId, roleId);
        
        return findUserById(userId);
    }
        
    public void unlockUser(String userId, UserDetails ud)
            throws DamaskException {
        
        DamaskUser user = userRepository.findUserById(userId);
        if (user == null) {
            throw new DamaskException(Message.DME0003, Language.en, userId);
        }
        
        // Callers cannot unlock their own account: the user id is compared with the caller's uid,
        // giving DME0040.
        if (user.getId().equals(ud.getUid())) {
            throw new DamaskException(Message.DME0040, Language.en, userId);
        }
        
        // Unlocking resets the failure count to 0 and the lockout end to minimumDate, and writes
        // only if either was set.
        processSuccessfulAuthAttempt(user);
        
    }
    
    public DamaskUser createUser(UpdatableDamaskUser newDamaskUser, UserDetails ud)
            throws DamaskException {
                     
        // Username, display name and email are each required and non-empty, checked in that order,
        // so the first missing one decides the error (DME0004, 0005, 0006).
        if (newDamaskUser.getUsername() == null || newDamaskUser.getUsername().isEmpty()) {
            throw new DamaskException(Message.DME0004, Language.en);
        }
        
        if (newDamaskUser.getDisplayName() == null || newDamaskUser.getDisplayName().isEmpty()) {
            throw new DamaskException(Message.DME0005, Language.en);
        }
        
        if (newDamaskUser.getEmail() == null || newDamaskUser.getEmail().isEmpty()) {
            throw new DamaskException(Message.DME0006, Language.en);
        }
        
        // Password rules are checked before any uniqueness lookup hits the repository.
        validatePassword(newDamaskUser.getPassword());
        
        DamaskUser existingUser;
        // Username uniqueness (DME0009) is checked before email uniqueness (DME0010), and
        // existingUser is reused for both lookups.
        existingUser = userRepository.findUserByUsername(newDamaskUser.getUsername());
        if (existingUser != null) {
            throw new DamaskException(Message.DME0009, Language.en, newDamaskUser.getUsername());
        }
        
        existingUser = userRepository.findUserByEmail(newDamaskUser.getEmail());
        if (existingUser != null) {
            throw new DamaskException(Message.DME0010, Language.en, newDamaskUser.getEmail());
        }
        
        // Every requested role is checked before the user is created, so an unknown role (DME0008)
        // leaves nothing written.
        if (newDamaskUser.getRoles()!= null && !newDamaskUser.getRoles().isEmpty()) {
            List<DamaskRole> validRoles = userRepository.getAllRoles();
            for (String role : newDamaskUser.getRoles()) {
                if (!validRoles.stream().anyMatch(x -> x.getId().equals(role))) {
                    throw new DamaskException(Message.DME0008, Language.en, role);
                }
            }
        }
                
        // The hash is computed from the already-checked password and set on the request object
        // that is sent to createUser.
        newDamaskUser.setPasswordHash(passwordEncoder.encode(newDamaskUser.getPassword()));
        
        // New accounts start unlocked (lockout end at minimumDate), with lockout tracking on and
        // zero failed attempts.
        newDamaskUser.setLockoutEnd(minimumDate);
        newDamaskUser.setLockoutEnabled(true);
        newDamaskUser.setAccessFailedCount(0);
                
        String newUserId = userRepository.createUser(newDamaskUser);
        // The user is read back so roles are added only once the insert has produced a loadable
        // record. It is then reloaded again so the returned roles include the ones just added.
        DamaskUser newUser = findUserById(newUserId);
            
        if (newUser != null && newDamaskUser.getRoles() != null) {
            for (String role : newDamaskUser.getRoles()) {
                userRepository.addUserRole(newUser.getId(), role);
            }
        }
        
        newUser = findUserById(newUserId);
        
        return newUser;
    }

    public void deleteUserById(String userId, UserDetails ud)
            throws DamaskException {
        
        DamaskUser user = userRepository.findUserById(userId);
        if (user == null) {
            throw new DamaskException(Message.DME0003, Language.en, userId);
        }
        
        // A null blockDelete is treated as false, so only an explicit true blocks deletion
        // (DME0018).
        if (user.getBlockDelete() != null && user.getBlockDelete()) {
            throw new DamaskException(Message.DME0018, Language.en, userId);
        }
        
        // Callers cannot delete their own account (DME0016).
        if (user.getId().equals(ud.getUid())) {
            throw new DamaskException(Message.DME0016, Language.en, userId);
        }
        
        // Refuses deleting an admin when at most one user holds "admin", so the last admin stays.
        if (user.getRoles().contains("admin") && userRepository.getAllUsers().stream().filter(x -> x.getRoles().contains("admin")).count() <= 1) {
            throw new DamaskException(Message.DME0017, Language.en, userId);
        }

        // Role links are removed before the user record itself is deleted.
        userRepository.deleteAllUserRoles(userId);
        userRepository.deleteUserById(userId);
    }
    
    public DamaskUser updateUser(String userId, UpdatableDamaskUser u, UserDetails ud)
            throws DamaskException {
        
        DamaskUser currentUser = userRepository.findUserById(userId);
        if (currentUser == null) {
            throw new DamaskException(Message.DME0003, Language.en, userId);
        }
        

        // non-admins may only update themselves
        if (!ud.getRoles().contains("admin")) {
            if (!currentUser.getId().equals(ud.getUid())) {
                
                throw new DamaskException(Message.DME0053, Language.en, userId);
                
            }
        }
        
        
        //validations
        
        if (u.getDisplayName() != null) {
            // A null display name leaves it unchanged, while an empty one is rejected with
            // DME0005.
            if (u.getDisplayName().isEmpty()) {
                throw new DamaskException(Message.DME0005, Language.en);
            }
        }
        
        if (u.getEmail() != null) {
            if (u.getEmail().isEmpty()) {
                throw new DamaskException(Message.DME0006, Language.en);
            }
            // Matching this same user is allowed, so resubmitting one's own email passes, while
            // another user's email gives DME0010.
            DamaskUser existingUser = userRepository.findUserByEmail(u.getEmail());
            if (existingUser != null) {
                if (!existingUser.getId().equals(userId)) {
                    throw new DamaskException(Message.DME0010, Language.en, u.getEmail());
                }
            }
        }
        
        // A supplied password goes through the same rules as on creation and is stored only as its
        // hash; null keeps the existing password.
        if (u.getPassword() != null) {
            validatePassword(u.getPassword());
            u.setPasswordHash(passwordEncoder.encode(u.getPassword()));
        }
        
        
        //actually update

        if (ud.getRoles().contains("admin")) {
            
            // Only admins reach this branch, so usernames can only be changed by admins. The same
            // self-match rule as for email applies.
            if (u.getUsername() != null) {
                if (u.getUsername().isEmpty()) {
                    throw new DamaskException(Message.DME0004, Language.en);
                }
                DamaskUser existingUser = userRepository.findUserByUsername(u.getUsername());
                if (existingUser != null) {
                    if (!existingUser.getId().equals(userId)) {
                        throw new DamaskException(Message.DME0009, Language.en, u.getUsername());
                    }
                }
            }

            // The roles list is the complete desired set. For example, with current roles [admin,
            // editor] and a request of [editor, viewer], viewer is added and admin is deleted. All
            // roles are validated before any change, and an empty list removes every role.
            if (u.getRoles() != null) {
                if (!u.getRoles().isEmpty()) {
                    List<DamaskRole> validRoles = userRepository.getAllRoles();
                    for (String role : u.getRoles()) {
                        if (!validRoles.stream().anyMatch(x -> x.getId().equals(role))) {
                            throw new DamaskException(Message.DME0008, Language.en, role);
                        }
                    }
                }
                
                for (String role : u.getRoles()) {
                    if (!currentUser.getRoles().stream().anyMatch(x -> x.equals(role))) {
                        userRepository.addUserRole(userId, role);
                    }
                }
                
                for (String currentRole : currentUser.getRoles()) {
                    if (!u.getRoles().stream().anyMatch(x -> x.equals(currentRole))) {
                        userRepository.deleteUserRole(userId, currentRole);
                    }
                }
            }
        
        } else {
            
            // For non-admins, username and roles are silently cleared, so they are neither checked
            // nor written.
            u.setUsername(null);
            u.setRoles(null);
            
        }
            
        // Lockout fields are cleared so an update can never change lockout state; that is left to
        // creation and the auth-attempt methods.
        u.setLockoutEnd(null);
        u.setLockoutEnabled(null);
        u.setAccessFailedCount(null);
        
        // Roles are not in this list because they were already written above. The user row is
        // written only when at least one plain field or the password hash is set.
        if (u.getUsername() != null || u.getDisplayName() != null || u.getDescription() != null || u.getEmail() != null || u.getEnabled() != null || u.getBlockDelete() != null || u.getPasswordHash() != null) {
            userRepository.updateUser(userId, u);
        }
        
        return findUserById(userId);
        
    }
    
    /**
     * Rules are checked in order: null or empty (DME0007), fewer than 8 characters (DME0011), then
     * at least one A-Z (DME0012), a-z (DME0013) and 0-9 (DME0014). String.matches must match the
     * whole string, so ".*?[A-Z].*" means "contains one". For example, "abcdefg1" has 8 characters
     * but fails with DME0012.
     */
    private void validatePassword(String password) throws DamaskException {
        if (password == null || password.isEmpty()) {
            throw new DamaskException(Message.DME0007, Language.en);
        }
        
        if (password.length() < 8) {
            throw new DamaskException(Message.DME0011, Language.en);
        }
        if (!password.matches(".*?[A-Z].*")) {
            throw new DamaskException(Message.DME0012, Language.en);
        }
        if (!password.matches(".*?[a-z].*")) {
            throw new DamaskException(Message.DME0013, Language.en);
        }
        if (!password.matches(".*?[0-9].*")) {
            throw new DamaskException(Message.DME0014, Language.en);
        }
    }
    
    public void processFailedAuthAttempt(DamaskUser damaskUser) {
        // Failures are counted only when lockout is on both globally and for this user;
        // Boolean.TRUE.equals treats a null per-user flag as off.
        if (securityConfig.getLockoutEnabled() && Boolean.TRUE.equals(damaskUser.getLockoutEnabled())) {
            UpdatableDamaskUser u = new UpdatableDamaskUser();
            // A null stored count is treated as 0.
            int failedCount = damaskUser.getAccessFailedCount() == null ? 0 : damaskUser.getAccessFailedCount();
            u.setAccessFailedCount(failedCount + 1);
            // With a limit of 5 and a stored count of 4, the new count of 5 meets the limit, so
            // the lockout end becomes now plus the default lockout minutes. Each further failure
            // pushes it forward again.
            if ((failedCount + 1) >= securityConfig.getLockoutMaxFailedAttempts()) {
                u.setLockoutEnd(LocalDateTime.now().plusMinutes(securityConfig.getLockoutDefaultLockoutTime()));
            }
            // A fresh UpdatableDamaskUser carries only the counter and, when reached, the lockout
            // end.
            userRepository.updateUser(damaskUser.getId(), u);
        }
    }
    
    public void processSuccessfulAuthAttempt(DamaskUser damaskUser) {
        // Writes only when there is something to reset, either a positive failure count or a
        // lockout end later than minimumDate, so a clean login causes no write.
        if ((damaskUser.getAccessFailedCount() != null && damaskUser.getAccessFailedCount() > 0) || (damaskUser.getLockoutEnd() != null && damaskUser.getLockoutEnd().isAfter(minimumDate))) {
            UpdatableDamaskUser u = new UpdatableDamaskUser();
            u.setAccessFailedCount(0);
            u.setLockoutEnd(minimumDate);
            userRepository.updateUser(damaskUser.getId(), u);
        }
    }

    @PostConstruct
    void init() {
    }

}
