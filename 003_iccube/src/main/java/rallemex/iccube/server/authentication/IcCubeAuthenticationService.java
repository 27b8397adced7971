/*
 * Loads user definitions from an XML users file into an in-memory map and authenticates requests
 * against it. A user is identified either by name and password or by a name read from a configured
 * HTTP header. configure must run first: it reads the header and password-hash settings and fixes
 * case sensitivity, and only then fills the map, because the kind of map depends on case
 * sensitivity. Lookups, refresh and authentication all share that one map under a single lock, and
 * each successful load or refresh increments the revision number. authenticate turns a stored
 * user, an optional tenant and a role into a principal, while the lookup methods hand out copies
 * made for the UI.
 */
package rallemex.iccube.server.authentication;

import rallemex.common.security.CdPasswordHash;
import rallemex.common.utils.CdLocaleUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.utils.CdTimeUtils;
import rallemex.common.xml.CdXmlUtils;
import rallemex.iccube.authentication.definition.OlapUserDefinition;
import rallemex.iccube.authentication.definition.OlapUserDefinitions;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.util.CdCaseInsensitiveHashMap;
import rallemex.iccube.pub.authentication.IOlapUserDefinition;
import rallemex.iccube.pub.authentication.IOlapUserDefinitions;
import rallemex.iccube.pub.authentication.IcCubeAbstractAuthenticationService;
import rallemex.iccube.pub.authentication.OlapAuthenticationServiceException;
import rallemex.iccube.pub.authorization.OlapPermissionsException;
import rallemex.iccube.pub.common.IOlapProtocol;
import rallemex.iccube.pub.common.IOlapServiceConfiguration;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.pub.principal.OlapPrincipalPhoto;
import rallemex.iccube.pub.principal.OlapRegularPrincipal;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.tenants.OlapTenantDefinition;
import rallemex.iccube.tenants.OlapTenantManager;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class IcCubeAuthenticationService extends IcCubeAbstractAuthenticationService {

    /**
     * Keys of the service configuration parameters read by configure; each one is looked up by
     * this exact name.
     */
    public static final String PWD_MIN_LENGTH = "pwdMinLength";

    public static final String CASE_INSENSITIVE = "caseInsensitive";

    public static final String PWD_ITERATIONS = "pwdIterations";

    public static final String PWD_SALT_LENGTH = "pwdSaltLength";

    public static final String PWD_KEY_LENGTH = "pwdKeyLength";


    public static final String ASSERT_PRINCIPAL_CONSISTENCY = "assertPrincipalConsistency";

    public static final String ASSERT_PRINCIPAL_CONSISTENCY_IGNORE_EMPTY_HEADER = "assertPrincipalConsistencyIgnoreEmptyHeader";

    public static final String USERNAME_FROM_HEADER = "userNameFromHeader";

    public static final String USERROLE_FROM_HEADER = "userRoleFromHeader";

    public static final String MISSING_USER_ROLE = "missingUserRole";

    public static final String MISSING_USER_LOCALE = "missingUserLocale";

    public static final String LOGOUT_REDIRECT_URL = "logoutRedirectUrl";

    /**
     * Guards the users map, the case-sensitivity flag written in configure, and the revision
     * increments in configure and refresh.
     */
    private final Object lock = new Object();
    private @Nullable OlapTenantManager tenants;
    /**
     * Stays -1 until configure loads the file, which makes it 0; each successful refresh then adds
     * one.
     */
    private int revisionNumber = -1;
    /**
     * Created lazily by getOrCreateUsers and kept as the same instance afterwards; refresh
     * replaces its content in place.
     */
    private @Nullable Map<String,OlapUserDefinition> __users;
    /**
     * Null until configure sets it; isUserNameCaseSensitive throws while it is null, so no user
     * lookup can succeed before configure.
     */
    private @Nullable Boolean caseInsensitive;
    private int pwdMinLength;

    private boolean assertPrincipalConsistency;
    private boolean assertPrincipalConsistencyIgnoreEmptyHeader;
    /**
     * A non-blank value switches the service into header mode: names come from this request header
     * and definitions need no password.
     */
    private @Nullable String userNameFromHeader;
    private @Nullable String userRoleFromHeader;
    /**
     * Role given to a header-authenticated name that is not in the users file when the role header
     * is missing or blank.
     */
    private @Nullable String missingUserRole;
    private @Nullable Locale missingUserLocale;

    private @Nullable String logoutRedirectUrl;

    public IcCubeAuthenticationService() {
    }

    /**
     * Runs in three stages, each wrapping its failures into an OlapAuthenticationServiceException:
     * header and consistency settings, then password hashing, then the users file under the lock.
     */
    @Override
    public void configure(IOlapServiceConfiguration configuration) throws OlapAuthenticationServiceException {
        super.configure(configuration);

        OlapLoggers.AUTHENTICATION.info("[auth] configure Authentication Service");

        try {
            // The consistency check is on by default, and ignoring an empty header is off by
            // default.
            this.assertPrincipalConsistency = configuration.getConfigurationBooleanProperty(ASSERT_PRINCIPAL_CONSISTENCY, true);
            this.assertPrincipalConsistencyIgnoreEmptyHeader = configuration.getConfigurationBooleanProperty(ASSERT_PRINCIPAL_CONSISTENCY_IGNORE_EMPTY_HEADER, false);
            this.userNameFromHeader = configuration.getConfigurationStringProperty(USERNAME_FROM_HEADER);
            this.userRoleFromHeader = configuration.getConfigurationStringProperty(USERROLE_FROM_HEADER);
            this.missingUserRole = configuration.getConfigurationStringProperty(MISSING_USER_ROLE);

            String missingUserLocaleName = configuration.getConfigurationStringProperty(MISSING_USER_LOCALE);
            // Locale.ENGLISH is passed as the fallback when the configured locale name is absent.
            this.missingUserLocale = CdLocaleUtils.fromName(missingUserLocaleName, Locale.ENGLISH);

            this.logoutRedirectUrl = configuration.getConfigurationStringProperty(LOGOUT_REDIRECT_URL);

            OlapLoggers.AUTHENTICATION.info("[auth] assert principal consistency : "+this.assertPrincipalConsistency);
            OlapLoggers.AUTHENTICATION.info("[auth]        > ignore empty header : "+this.assertPrincipalConsistencyIgnoreEmptyHeader);
            OlapLoggers.AUTHENTICATION.info("[auth]           userNameFromHeader : "+this.userNameFromHeader);
            OlapLoggers.AUTHENTICATION.info("[auth]           userRoleFromHeader : "+this.userRoleFromHeader);
            OlapLoggers.AUTHENTICATION.info("[auth]              missingUserRole : "+this.missingUserRole);
            OlapLoggers.AUTHENTICATION.info("[auth]            missingUserLocale : "+this.missingUserLocale);
            OlapLoggers.AUTHENTICATION.info("[auth]            logoutRedirectUrl : "+this.logoutRedirectUrl);

        } catch (RuntimeException | OlapConfigurationException ex) {
            throw new OlapAuthenticationServiceException(true, ex.getMessage(), ex);
        }

        try {
            // Defaults are 10000 iterations, a salt of 32, a key of 256 and a minimum password
            // length of 5; init has to run before the sample encode below.
            int pwdIterations = configuration.getConfigurationIntProperty(PWD_ITERATIONS, 10000);
            int pwdSaltLength = configuration.getConfigurationIntProperty(PWD_SALT_LENGTH, 32);
            int pwdKeyLength = configuration.getConfigurationIntProperty(PWD_KEY_LENGTH, 256);
            this.pwdMinLength = configuration.getConfigurationIntProperty(PWD_MIN_LENGTH, 5);

            CdPasswordHash.init(pwdIterations, pwdSaltLength, pwdKeyLength);

            long time = System.currentTimeMillis();

            // timing a sample hash shows the cost of the configured settings
            String cart = CdPasswordHash.encode("checking fine");

            OlapLoggers.AUTHENTICATION.info("Password Hash '" + cart + "' in :" + CdTimeUtils.formatMillisEx(time));

        } catch (RuntimeException | OlapConfigurationException | NoSuchAlgorithmException ex) {
            throw new OlapAuthenticationServiceException(true, ex.getMessage(), ex);
        }

        synchronized (this.lock) {
            List<String> errors = new ArrayList<>();

            try {
                // Only "true" in any letter case makes names case-insensitive; an absent value or
                // any other text, e.g. "yes", keeps them case-sensitive. It is set before the loop
                // because createUsers reads it.
                String paramCaseInsensitive = (String) configuration.getConfigurationProperty(CASE_INSENSITIVE);
                if (paramCaseInsensitive!=null)
                {
                    this.caseInsensitive = "true".equalsIgnoreCase(paramCaseInsensitive);
                }
                else
                {
                    this.caseInsensitive = false;
                }

                // The directory comes from the ic3usersDirectory property that the service
                // configuration supplies.
                String usersDirectoryPath = (String) configuration.getConfigurationProperty("ic3usersDirectory");
                File usersDirectory = new File(usersDirectoryPath);

                File usersFile = new File(usersDirectory, "icCubeUsers.icc-users");
                OlapLoggers.AUTHENTICATION.info("Reading user definitions from [" + usersFile.getAbsolutePath() + "]...");

                OlapUserDefinitions usersDefinition = (OlapUserDefinitions) CdXmlUtils.unmarshall("UTF-8", usersFile, OlapUserDefinitions.class);

                Integer version= usersDefinition.getVersion();
                // A missing version or a version of 1 is rejected; the IOException is caught below
                // and reported as an unexpected exception.
                if (version==null || version<2)
                {
                    throw new IOException("users: old format not migrated");
                }

                // Roles are kept unless the engine context reports that access rights are
                // unlicensed. Tenants are set only in multi-tenant mode; otherwise they stay null
                // and authenticate never assigns a tenant.
                boolean rolesActive = true;

                Object appContext = configuration.getConfigurationProperty("olapEngineAppContext");
                if (appContext instanceof OlapEngineApplicationContext context)
                {
                    rolesActive = context.isAccessRightsLicensed();
                    if (context.isWithMultiTenant())
                    {
                        this.tenants = context.getTenants();
                    }
                }

                // Holds the non-blank UUIDs accepted so far, so that duplicates across the whole
                // file are caught.
                Set<String> uuids = new HashSet<>();

                for (OlapUserDefinition userDefinition : usersDefinition.getDefinitions()) {
                    Map<String, OlapUserDefinition> users = getOrCreateUsers();

                    if (!rolesActive)
                    {
                        userDefinition.clearRolesForCommunity();
                    }

                    // A password is required only outside header mode. Invalid definitions add to
                    // errors instead of throwing, so every problem in the file is reported in one
                    // exception.
                    addUser(this.isUserDefinitionWithPassword(), uuids, users, errors, userDefinition);

                }

                if (!errors.isEmpty()) {
                    throw new OlapAuthenticationServiceException(false, "icCube user definitions errors", errors);
                }

                // The first successful load moves the revision from -1 to 0.
                this.revisionNumber++;

            } catch (RuntimeException | IOException | JAXBException ex) {
                throw new OlapAuthenticationServiceException(true, "icCube user definitions unexpected exception", ex);
            }
        }
    }

    @Override
    public @Nullable String getLogoutRedirectUrl() {
        return this.logoutRedirectUrl;
    }

    @Override
    public boolean isUserDefinitionWithPassword() {
        // In header mode the header identifies the user, so stored definitions carry no password.
        return !isUserNameFromHeader();
    }

    @Override
    public boolean isUserNameCaseSensitive() {
        // Throws if called before configure has read the caseInsensitive parameter.
        if (this.caseInsensitive==null) {
            throw new RuntimeException("internal error : case-sensitivity not setup yet !");
        }
        return !this.caseInsensitive;
    }

    @Override
    public String getName() {
        return "icCube-icc-users";
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public int getRevisionNumber() {
        return this.revisionNumber;
    }

    @Override
    public @Nullable OlapPrincipalPhoto getUserPhoto(String userName) {
        synchronized (this.lock) {
            // The map lookup follows whatever key rule createUsers chose for the map.
            Map<String,OlapUserDefinition> users = getOrCreateUsers();

            OlapUserDefinition user = users.get(userName);
            return user!=null ? user.getUserPhoto() : null;
        }
    }

    @Override
    public List<String> getUserNames() {
        synchronized (this.lock) {
            Map<String,OlapUserDefinition> users = getOrCreateUsers();

            // Returns a snapshot, so callers can iterate without holding the lock; the order is
            // the map's iteration order.
            return new ArrayList<>(users.keySet());
        }
    }

    @Override
    public List<OlapUserDefinition> getSortedUserDefinitions() {
        synchronized (this.lock) {
            List<OlapUserDefinition> names = new ArrayList<>();

            Map<String,OlapUserDefinition> users = getOrCreateUsers();
            for (OlapUserDefinition definition:users.values())
            {
                // Copies are returned, so editing them leaves the stored definitions unchanged.
                names.add(definition.copyForUX());
            }

            // Null names sort first and the others sort by String.compareTo, which is
            // case-sensitive: "Zoe" comes before "adam" because uppercase letters have lower code
            // points.
            names.sort((o1, o2) -> {

                String name1 = o1.getName();
                String name2 = o2.getName();

                if (name1==null && name2==null) {
                    return 0;
                } else if (name1==null) {
                    return -1;
                } else if (name2==null) {
                    return 1;
                } else {
                    return name1.compareTo(name2);
                }
            });

            return names;
        }
    }

    @Override
    public @Nullable OlapUserDefinition getUserDefinitionByUUID(String uuid) {
        if (uuid==null) {
            return null;
        }

        synchronized (this.lock) {
            Map<String,OlapUserDefinition> users = getOrCreateUsers();

            // Linear scan that returns the first match; addUser keeps non-blank UUIDs unique, so
            // at most one definition matches.
            for (OlapUserDefinition definition:users.values())
            {
                if (uuid.equals(definition.getUUID()))
                {
                    return definition.copyForUX();
                }
            }

            return null;
        }
    }

    @Override
    public @Nullable OlapUserDefinition getUserDefinitionByName(String name) {
        if (name==null) {
            return null;
        }

        synchronized (this.lock) {
            Map<String,OlapUserDefinition> users = getOrCreateUsers();

            // Linear scan rather than a map get, with a comparison that follows the
            // case-sensitivity setting; the first match is returned as a copy.
            for (OlapUserDefinition definition:users.values())
            {
                if (this.isUserNameCaseSensitive())
                {
                    if (name.equals(definition.getName()))
                    {
                        return definition.copyForUX();
                    }
                }
                else
                {
                    if (name.equalsIgnoreCase(definition.getName()))
                    {
                        return definition.copyForUX();
                    }
                }
            }

            return null;
        }
    }

    @Override
    public void refresh(IOlapUserDefinitions userDefinitions) throws OlapAuthenticationServiceException {
        synchronized (this.lock) {

            OlapLoggers.AUTHENTICATION.warn("Refreshing user definitions...");

            // A new map of the same kind is filled separately, so a refresh with errors leaves the
            // current users untouched.
            Map<String,OlapUserDefinition> newUsers = createUsers();

            List<String> errors = new ArrayList<>();

            Set<String> uuids = new HashSet<>();

            for (IOlapUserDefinition userDefinition : userDefinitions.getDefinitions()) {
                addUser(this.isUserDefinitionWithPassword(), uuids, newUsers, errors, userDefinition);
            }

            // the current users are replaced only when every definition is valid
            if (!errors.isEmpty()) {
                throw new OlapAuthenticationServiceException(false, "icCube user definitions errors", errors);
            }

            // The new content is copied into the existing map instance instead of replacing the
            // reference.
            Map<String,OlapUserDefinition> users = getOrCreateUsers();
            users.clear();
            users.putAll(newUsers);

            this.revisionNumber++;
        }

    }

    /**
     * Runs its checks in order: name present, password present when required, at least one role,
     * name not yet in the map, non-blank UUID not yet seen. The first failed check records one
     * error and skips the user. The definition must be an OlapUserDefinition, as the cast
     * requires. A copy is stored, and its UUID is registered only after every check has passed.
     */
    private static void addUser(boolean requiredPassword, Set<String> uuids, Map<String,OlapUserDefinition> users, List<String> errors, IOlapUserDefinition userDefinition) {
        String name = userDefinition.getName();
        if (name==null) {
            errors.add("[auth-service] user definition: missing name.");
            return;
        }

        if (requiredPassword && !userDefinition.hasPassword()) {
            errors.add("[auth-service] user definition [user:" + name + "]: missing password.");
            return;
        }

        List<String> roles = userDefinition.getRoles();
        if (roles==null || roles.isEmpty()) {
            errors.add("[auth-service] user definition [user:" + name + "]: missing roles.");
            return;
        }

        // containsKey applies the key rule of the target map, so how duplicates are detected
        // depends on case sensitivity.
        if (users.containsKey(name)) {
            errors.add("[auth-service] user definition [user:" + name + "]: duplicated name.");
            return;
        }

        String uuid = userDefinition.getUUID();
        if (CdStringUtils.isNotNullAndNotBlank(uuid))
        {
            if (uuids.contains(uuid))
            {
                errors.add("[auth-service] user definition [user:" + name + "]: duplicated UUID ["+uuid+"]");
                return;
            }
        }

        OlapUserDefinition clone = new OlapUserDefinition((OlapUserDefinition) userDefinition);
        if (CdStringUtils.isNotNullAndNotBlank(uuid))
        {
            uuids.add(uuid);
        }
        users.put(name, clone);
    }

    @Override
    public boolean isNewOrUpdated(IOlapUserDefinition definition) {
        // A definition with a null name, or one whose name is not stored, counts as new; otherwise
        // it is compared with equals against the stored definition.
        synchronized (this.lock) {
            String definitionName = definition.getName();
            if (definitionName==null) {
                return true;
            }

            Map<String,OlapUserDefinition> users = getOrCreateUsers();

            OlapUserDefinition existingDefinition = users.get(definitionName);
            if (existingDefinition==null) {
                return true;
            }

            return !existingDefinition.equals(definition);
        }
    }

    @Override
    public boolean assertPrincipal(HttpServletRequest req, OlapPrincipal principal)
    {
        // In header mode the static check applies the two consistency flags; otherwise the base
        // class decides.
        if (isUserNameFromHeader())
        {
            return IcCubeAbstractAuthenticationService.assertPrincipal(req, principal, this.assertPrincipalConsistency, this.assertPrincipalConsistencyIgnoreEmptyHeader);
        }
        else
        {
            return super.assertPrincipal(req, principal);
        }
    }

    /**
     * Returns null whenever authentication fails: no name, an unknown user without a usable role,
     * a wrong password, or a requested role the user lacks.
     */
    @Override
    public OlapPrincipal authenticate(IOlapProtocol protocol, HttpServletRequest req, boolean acceptAnonymous, @Nullable String username, @Nullable String password, @Nullable String roleName)
            throws OlapPermissionsException
    {
        Map<String,String> consistency = new HashMap<>();
        // In header mode the header value replaces the username argument, so a missing or blank
        // header ends in null.
        if (isUserNameFromHeader())
        {
            username = getUserInfoFromHeader(req, this.userNameFromHeader, consistency);
        }

        if (CdStringUtils.isNullOrBlank(username)) {
            return null;
        }

        synchronized (this.lock) {
            Map<String,OlapUserDefinition> users = getOrCreateUsers();

            OlapUserDefinition user  = users.get(username);
            // An unknown user can still get a principal, but only in header mode.
            if (user==null) {
                if (isUserNameFromHeader())
                {
                    // The role header is tried first, then missingUserRole. For example, with no
                    // role header and missingUserRole "viewer", the principal gets role "viewer",
                    // missingUserLocale and no tenant.
                    roleName = getUserInfoFromHeader(req, this.userRoleFromHeader, consistency);
                    if (CdStringUtils.isNullOrBlank(roleName))
                    {
                        roleName = this.missingUserRole;
                    }
                    if (CdStringUtils.isNotNullAndNotBlank(roleName))
                    {
                        // unknown user authenticated by header: role from header or default
                        OlapRegularPrincipal principal = new OlapRegularPrincipal(username, roleName, this.missingUserLocale);
                        return principal.setAuthInfo(consistency);
                    }
                }

                return null;
            }

            // The principal carries the name stored in the definition rather than the name as
            // given.
            String actualUserName = user.getName();
            if (actualUserName==null) {
                throw new RuntimeException("internal error : error with no name !");
            }

            // Validation runs only when a password is supplied; with a null password the method
            // goes straight on to tenant and role selection.
            if (password!=null) {
                if (!user.validatePassword(password)) {
                    return null;
                }
            }

            OlapTenant tenant;
            // A tenant is set only in multi-tenant mode, when the user names a tenant and the
            // tenant manager knows that name; otherwise it is null.
            if (this.tenants!=null)
            {
                String tenantName = user.getTenant();
                if (tenantName!=null)
                {
                    OlapTenantDefinition tenantDefinition = this.tenants.getTenantDefinitionByName(tenantName);
                    if (tenantDefinition!=null)
                    {
                        tenant = new OlapTenant(tenantDefinition.getName(), tenantDefinition.getDirectory());
                    }
                    else
                    {
                        tenant = null;
                    }
                }
                else
                {
                    tenant = null;
                }
            }
            else
            {
                tenant = null;
            }

            // A requested role must be one of the user's validated roles; otherwise the login is
            // rejected.
            if (roleName!=null) {
                // check if role owned by user
                if (user.getValidatedRoles().contains(roleName)) {
                    OlapRegularPrincipal principal = new OlapRegularPrincipal(tenant, actualUserName, roleName, user.getLocale());
                    if (isUserNameFromHeader()) {
                        principal.setAuthInfo(consistency);
                    }
                    return principal;
                } else {
                    return null; // rejected.
                }
            }

            // With no role requested, the first validated role becomes the default.
            String defaultRole = user.getValidatedRoles().get(0);
            OlapRegularPrincipal principal = new OlapRegularPrincipal(tenant,
                                                                      actualUserName,
                                                                      defaultRole,
                                                                      user.getLocale());

            // The consistency map, holding the headers read for this request, is attached only in
            // header mode.
            if (this.isUserNameFromHeader())
            {
                principal.setAuthInfo(consistency);
            }
            return principal;
        }
    }

    private boolean isUserNameFromHeader() {
        return CdStringUtils.isNotNullAndNotBlank(this.userNameFromHeader);
    }

    private @Nullable String getUserInfoFromHeader(HttpServletRequest req,
                                                   final @Nullable String header,
                                                   Map<String,String> consistency)
    {
        // A null header name means that header is not configured.
        if (header==null) {
            return null;
        }

        // Blank header values are treated as absent and are not recorded.
        String info = req.getHeader(header);
        if (CdStringUtils.isNullOrBlank(info)) {
            return null;
        }

        // remembered to check the principal consistency on later requests
        consistency.put(header, info);

        return info;
    }

    private Map<String,OlapUserDefinition> getOrCreateUsers()
    {
        synchronized (this.lock) {
            // Creation depends on isUserNameCaseSensitive, so this cannot succeed before configure
            // has set the flag.
            if (this.__users==null) {
                this.__users = createUsers();
            }
            return this.__users;
        }
    }

    private Map<String, OlapUserDefinition> createUsers() {
        // Case-sensitive names use a plain HashMap; otherwise CdCaseInsensitiveHashMap is used.
        if (isUserNameCaseSensitive())
        {
            return new HashMap<>();
        }
        else
        {
            return new CdCaseInsensitiveHashMap();
        }
    }

    @Override
    public int getPasswordMinLength() {
        return this.pwdMinLength;
    }

    @Override
    public void logout(HttpSession session)
    {
        // The guard avoids building the message when debug logging is off.
        if (OlapLoggers.AUTHENTICATION.isDebugEnabled())
        {
            OlapLoggers.AUTHENTICATION.debug("[auth] Logout HTTP session ["+session.getId()+"]");
        }

        super.logout(session);
    }
}
