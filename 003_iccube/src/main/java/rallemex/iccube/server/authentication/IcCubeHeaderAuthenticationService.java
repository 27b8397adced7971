/*
 * Authenticates HTTP requests from request headers alone. configure picks the header names, flags,
 * role definitions and the optional tenant manager, and must run before authenticate. authenticate
 * reads the tenant, user, locale and role headers, then builds a regular principal or, in
 * on-the-fly mode, an on-the-fly principal. That principal's permissions come first from a schemas
 * list header, else from a schemas-perms header, else from a named role definition whose text may
 * hold $$header$$ placeholders. Every header value used goes into a per-request consistency map,
 * which is attached to the principal through setAuthInfo.
 */
package rallemex.iccube.server.authentication;

import rallemex.common.utils.CdLocaleUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.authorization.definition.role.OlapRoleDefinition;
import rallemex.iccube.authorization.meta.MetaAuthorizationDescription;
import rallemex.iccube.authorization.meta.MetaOnTheFlyRoleDescription;
import rallemex.iccube.authorizationx.definition.schemas.IOlapRoleSchemasDefinition;
import rallemex.iccube.authorizationx.flat.definition.ai.OlapRoleFlatAIProfile;
import rallemex.iccube.authorizationx.flat.definition.dashboards.OlapRoleFlatDashboardsProfile;
import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsProfile;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authentication.IOlapUserDefinition;
import rallemex.iccube.pub.authentication.IOlapUserDefinitions;
import rallemex.iccube.pub.authentication.IcCubeAbstractAuthenticationService;
import rallemex.iccube.pub.authentication.OlapAuthenticationServiceException;
import rallemex.iccube.pub.authorization.IOlapRoleDefinitionProvider;
import rallemex.iccube.pub.authorization.OlapPermissionsException;
import rallemex.iccube.pub.common.IOlapProtocol;
import rallemex.iccube.pub.common.IOlapServiceConfiguration;
import rallemex.iccube.pub.principal.OlapOnTheFlyPrincipal;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.pub.principal.OlapRegularPrincipal;
import rallemex.iccube.pub.role.IOlapOnTheFlyRoleDescription;
import rallemex.iccube.pub.role.OlapOnTheFlyRoleDescriptionException;
import rallemex.iccube.pub.role.OlapSimpleOnTheFlyRoleDescription;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.tenants.OlapTenantDefinition;
import rallemex.iccube.tenants.OlapTenantManager;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.Strings;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps no user store: the user list is empty, nothing can be edited, and refresh does nothing, so
 * identity comes only from the headers of each request.
 */
public class IcCubeHeaderAuthenticationService extends IcCubeAbstractAuthenticationService {
	/**
	 * Default tenant http header
	 */
	public static final String HTTP_HEADER_TENANT = "ic3-Tenant";
	/**
	 * Default user http header
	 */
	public static final String HTTP_HEADER_USER = "ic3-User";
	/**
	 * Default locale http header
	 */
	public static final String HTTP_HEADER_LOCALE = "ic3-Locale";
	/**
	 * Default role http header
	 */
	public static final String HTTP_HEADER_ROLE = "ic3-Role";
	/**
	 * Default Mdx role http header
	 */
	public static final String HTTP_HEADER_MDX_ROLE = "ic3-Mdx-Role";
	/**
	 * Default Docs role http header
	 */
	public static final String HTTP_HEADER_DOCS_ROLE = "ic3-Docs-Role";
	/**
	 * Default schemas http header
	 */
	public static final String HTTP_HEADER_SCHEMAS = "ic3-Schemas";
	/**
	 * Default schemas perms http header
	 */
	public static final String HTTP_HEADER_SCHEMAS_PERMS = "ic3-Schemas-Perms";
	/**
	 * Default Dashboards perms http header
	 */
	public static final String HTTP_HEADER_DASHBOARDS = "ic3-Dashboards";
	/**
	 * Default Docs perms http header
	 */
	public static final String HTTP_HEADER_DOCS = "ic3-Docs";
	/**
	 * Default AI perms http header
	 */
	public static final String HTTP_HEADER_AI = "ic3-AI";
	
	/**
	 * Configuration key for enabling assertion on principal properties.
	 */
	public static final String CONF_ASSERT_PRINCIPAL_CONSISTENCY = "assert.principal.consistency";
	/**
	 * Configuration key for ignoring empty headers during principal consistency assertion.
	 */
	public static final String CONF_ASSERT_PRINCIPAL_CONSISTENCY_IGNORE_EMPTY_HEADER = "assert.principal.consistency.ignoreEmptyHeader";
	/**
	 * Configuration label for tenant http header
	 */
	public static final String CONF_TENANT_HEADER = "header.tenant";
	/**
	 * Configuration label for user http header
	 */
	public static final String CONF_USER_HEADER = "header.user";
	/**
	 * Configuration label for locale http header
	 */
	public static final String CONF_LOCALE_HEADER = "header.locale";
	/**
	 * Configuration label for role http header
	 */
	public static final String CONF_ROLE_HEADER = "header.role";
	/**
	 * Configuration label for mapping the role.
	 */
	public static final String CONF_ROLE_MAPPER = "header.role.mapper";
	/**
	 * Configuration label for schemas http header
	 */
	public static final String CONF_SCHEMAS_HEADER = "header.schemas";
	/**
	 * Configuration label for schemas perms http header
	 */
	public static final String CONF_SCHEMAS_PERMS_HEADER = "header.schemas.perms";
	/**
	 * Configuration label for Mdx role http header
	 */
	public static final String CONF_MDX_ROLE_HEADER = "header.mdxRole";
	/**
	 * Configuration label for Docs role http header
	 */
	public static final String CONF_DOCS_ROLE_HEADER = "header.docsRole";
	/**
	 * Configuration label for Dashboards perms http header
	 */
	public static final String CONF_DASHBOARDS_HEADER = "header.dashboards";
	/**
	 * Configuration label for Docs perms http header
	 */
	public static final String CONF_DOCS_HEADER = "header.docs";
	/**
	 * Configuration label for AI perms http header
	 */
	public static final String CONF_AI_HEADER = "header.ai";
	/**
	 * Configuration label for the default locale
	 */
	public static final String CONF_LOCALE_DEFAULT = "header.default.locale";
	/**
	 * Configuration label for role on-the-fly mode
	 */
	public static final String CONF_ROLE_ON_THE_FLY = "header.role.onTheFly";

	// --------------------------------
	/**
	 * Force the principal consistency to be OK.<br>
	 * True per default.
	 */
	private boolean assertPrincipalConsistency = true;
	/**
	 * If a header is null or empty, it does not matter during consistency assertion.
	 */
	private boolean assertPrincipalConsistencyIgnoreEmptyHeader = false;
	/**
	 * The http header for getting the tenant name.
	 */
	private String tenantHeader = HTTP_HEADER_TENANT;
	/**
	 * The http header for getting the user name.
	 */
	private String userHeader = HTTP_HEADER_USER;
	/**
	 * The http header for getting the locale definition.
	 */
	private String localeHeader = HTTP_HEADER_LOCALE;
	/**
	 * The http header for getting the role definition.
	 */
	private String roleHeader = HTTP_HEADER_ROLE;
	/**
	 * The optional role mapper.
	 */
	@Nullable
	private String roleMapper;
	/**
	 * The http header for getting the mdx role definition.
	 */
	private String mdxRoleHeader = HTTP_HEADER_MDX_ROLE;
	/**
	 * The http header for getting the docs role definition.
	 */
	private String docsRoleHeader = HTTP_HEADER_DOCS_ROLE;
	/**
	 * The http header for getting the schemas definition.
	 */
	private String schemasHeader = HTTP_HEADER_SCHEMAS;
	/**
	 * The http header for getting the schemas perms definition.
	 */
	private String schemasPermsHeader = HTTP_HEADER_SCHEMAS_PERMS;
	/**
	 * The http header for getting the dashboards restrictions definition.
	 */
	private String dashboardsHeader =  HTTP_HEADER_DASHBOARDS;
	/**
	 * The http header for getting the docs restrictions definition.
	 */
	private String docsHeader =  HTTP_HEADER_DOCS;
	/**
	 * The http header for getting the AI restrictions definition.
	 */
	private String aiHeader =  HTTP_HEADER_AI;
	/**
	 * The default locale.
	 */
	private Locale defaultLocale = Locale.ENGLISH;
	/**
	 * The role on the fly mode allows to provide directly the permissions; when disabled, only user and role are used.
	 */
	private boolean roleOnTheFly = true;

	// ---------------------------------
	@Nullable
	private OlapTenantManager tenants;
	/**
	 * Set in configure from the "ic3roleDefinitions" property. While null, the role-template paths
	 * for schemas, dashboards, docs and AI fall through to their null result.
	 */
	@Nullable
	private IOlapRoleDefinitionProvider roleDefinitions;

	/**
	 * Instantiates a new ic cube header authentication service.
	 */
	public IcCubeHeaderAuthenticationService() {
		OlapLoggers.AUTHENTICATION.info("[auth] create Header Authentication Service");
	}

	@Override
	public String getName() {
		return "Header Authentication Service";
	}

	@Override
	public void configure(IOlapServiceConfiguration configuration) throws OlapAuthenticationServiceException {
		super.configure(configuration);
		OlapLoggers.AUTHENTICATION.info("[auth] configure Header Authentication Service");

		// The cast sits outside the try block, so a property of another type throws
		// ClassCastException rather than being wrapped into OlapAuthenticationServiceException.
		roleDefinitions = (IOlapRoleDefinitionProvider) configuration.getConfigurationProperty("ic3roleDefinitions");
		try {
			assertPrincipalConsistency = configuration.getConfigurationBooleanProperty(CONF_ASSERT_PRINCIPAL_CONSISTENCY, true);
			assertPrincipalConsistencyIgnoreEmptyHeader = configuration.getConfigurationBooleanProperty(CONF_ASSERT_PRINCIPAL_CONSISTENCY_IGNORE_EMPTY_HEADER, false);
			tenantHeader = configuration.getConfigurationStringProperty(CONF_TENANT_HEADER, HTTP_HEADER_TENANT);
			userHeader = configuration.getConfigurationStringProperty(CONF_USER_HEADER, HTTP_HEADER_USER);
			localeHeader = configuration.getConfigurationStringProperty(CONF_LOCALE_HEADER, HTTP_HEADER_LOCALE);
			roleHeader = configuration.getConfigurationStringProperty(CONF_ROLE_HEADER, HTTP_HEADER_ROLE);
			// Read with no default, so it may stay null. When set, getRole removes every
			// occurrence of this text from the role header before the role is used.
			roleMapper = configuration.getConfigurationStringProperty(CONF_ROLE_MAPPER);
			mdxRoleHeader = configuration.getConfigurationStringProperty(CONF_MDX_ROLE_HEADER, HTTP_HEADER_MDX_ROLE);
			docsRoleHeader = configuration.getConfigurationStringProperty(CONF_DOCS_ROLE_HEADER, HTTP_HEADER_DOCS_ROLE);
			schemasHeader = configuration.getConfigurationStringProperty(CONF_SCHEMAS_HEADER, HTTP_HEADER_SCHEMAS);
			schemasPermsHeader = configuration.getConfigurationStringProperty(CONF_SCHEMAS_PERMS_HEADER, HTTP_HEADER_SCHEMAS_PERMS);
			dashboardsHeader = configuration.getConfigurationStringProperty(CONF_DASHBOARDS_HEADER, HTTP_HEADER_DASHBOARDS);
			docsHeader = configuration.getConfigurationStringProperty(CONF_DOCS_HEADER, HTTP_HEADER_DOCS);
			aiHeader = configuration.getConfigurationStringProperty(CONF_AI_HEADER, HTTP_HEADER_AI);

			String defaultLocaleName = configuration.getConfigurationStringProperty(CONF_LOCALE_DEFAULT);
			// English is passed to fromName as the fallback locale, matching the field's initial
			// value.
			defaultLocale = CdLocaleUtils.fromName(defaultLocaleName, Locale.ENGLISH);
			roleOnTheFly = configuration.getConfigurationBooleanProperty(CONF_ROLE_ON_THE_FLY, true);
			final Object appContext = configuration.getConfigurationProperty("olapEngineAppContext");
			// The tenant manager is kept only for a multi-tenant engine context. Otherwise it
			// stays null, resolveTenant finds no definition, and any request carrying a non-blank
			// tenant header is rejected.
			if ((appContext instanceof OlapEngineApplicationContext context) && context.isWithMultiTenant()) {
				tenants = context.getTenants();
			}

			OlapLoggers.AUTHENTICATION.info("[auth] assert principal consistency : " + assertPrincipalConsistency);
			OlapLoggers.AUTHENTICATION.info("[auth]        > ignore empty header : " + assertPrincipalConsistencyIgnoreEmptyHeader);
			OlapLoggers.AUTHENTICATION.info("[auth]             role definitions : " + (roleDefinitions != null ? "OK" : "KO"));
			OlapLoggers.AUTHENTICATION.info("[auth]          tenants definitions : " + (tenants != null ? "OK" : "KO"));
			OlapLoggers.AUTHENTICATION.info("[auth]              tenant (header) : " + tenantHeader);
			OlapLoggers.AUTHENTICATION.info("[auth]                user (header) : " + userHeader);
			OlapLoggers.AUTHENTICATION.info("[auth]              locale (header) : " + localeHeader);
			OlapLoggers.AUTHENTICATION.info("[auth]                role (header) : " + roleHeader);
			OlapLoggers.AUTHENTICATION.info("[auth]                role (mapper) : " + (roleMapper != null ? roleMapper : ""));
			OlapLoggers.AUTHENTICATION.info("[auth]            mdx-role (header) : " + mdxRoleHeader);
			OlapLoggers.AUTHENTICATION.info("[auth]           docs-role (header) : " + docsRoleHeader);
			OlapLoggers.AUTHENTICATION.info("[auth]             schemas (header) : " + schemasHeader);
			OlapLoggers.AUTHENTICATION.info("[auth]       schemas-perms (header) : " + schemasPermsHeader);
			OlapLoggers.AUTHENTICATION.info("[auth]          dashboards (header) : " + dashboardsHeader);
			OlapLoggers.AUTHENTICATION.info("[auth]                docs (header) : " + docsHeader);
			OlapLoggers.AUTHENTICATION.info("[auth]                  ai (header) : " + aiHeader);
			OlapLoggers.AUTHENTICATION.info("[auth]               default locale : " + defaultLocale);
			OlapLoggers.AUTHENTICATION.info("[auth]             role on-the-fly  : " + roleOnTheFly);
		} catch (OlapConfigurationException ex) {
			// Only configuration read errors are wrapped. Fields already assigned before the
			// failing read keep their new values.
			throw new OlapAuthenticationServiceException(true, ex.getMessage(), ex);
		}
	}

	// --------------------------------------
	/**
	 * Gets the tenant http header.
	 *
	 * @return the tenant http header.
	 */
	public String getTenantHeader() {
		return tenantHeader;
	}
	/**
	 * Gets the user http header.
	 *
	 * @return the user http header
	 */
	public String getUserHeader() {
		return userHeader;
	}
	/**
	 * Gets the locale http header.
	 *
	 * @return the locale http header
	 */
	public String getLocaleHeader() {
		return localeHeader;
	}
	/**
	 * Gets the role http header.
	 *
	 * @return the role http header
	 */
	public String getRoleHeader() {
		return roleHeader;
	}
	/**
	 * Gets the schemas http header.
	 *
	 * @return the schemas http header
	 */
	public String getSchemasHeader() {
		return schemasHeader;
	}

	/**
	 * Default locale for the service.<br>
	 * Either English or what is specified in the configuration.
	 * 
	 * @return the locale.
	 */
	public Locale getDefaultLocale() {
		return defaultLocale;
	}
	/**
	 * Return true if `role on the fly` is allowed (ie permissions provided directly).
	 * 
	 * @return true, if using role on the fly is allowed.
	 */
	public boolean isRoleOnTheFly() {
		return roleOnTheFly;
	}

	// --------------------------------------
	@Override
	public boolean isUserNameCaseSensitive() {
		return true;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public List<String> getUserNames() {
		return new ArrayList<>();
	}

	@Override
	public boolean isNewOrUpdated(IOlapUserDefinition definition) {
		return false;
	}

	@Override
	public void refresh(IOlapUserDefinitions userDefinitions) throws OlapAuthenticationServiceException {
	}

	// --------------------------------------
	@Override
	public boolean assertPrincipal(HttpServletRequest request, OlapPrincipal principal) {
		// Passes the two flags read by configure, so their settings take effect for every check
		// made through this entry point.
		return assertPrincipal(request, principal, assertPrincipalConsistency, assertPrincipalConsistencyIgnoreEmptyHeader);
	}

	@Override
	@Nullable
	public OlapPrincipal authenticate(IOlapProtocol protocol, HttpServletRequest request, boolean allowAnonymousLogon, @Nullable String username, @Nullable String password, @Nullable String roleName) throws OlapPermissionsException {
		// Maps each header name to the raw value actually used, so later checks can compare
		// against what this principal was built from. Blank or absent optional headers are left
		// out, except the dashboards, docs and AI headers, which are kept whenever present.
		final Map<String, String> consistency = new HashMap<>();

		// ----
		// tenant
		final String tenantName = getTenant(request, consistency);
		if (OlapLoggers.AUTHORIZATION_HEADERS.isDebugEnabled()) OlapLoggers.AUTHORIZATION_HEADERS.debug("[auth] tenant [" + tenantName + "]");

		// ----
		// tenant
		OlapTenant tenant;
		// An absent or blank tenant header means no tenant. A non-blank name that cannot be
		// resolved stops authentication with null.
		if (tenantName != null) {
			tenant = resolveTenant(tenantName);
			if (tenant == null) {
				return null;
			}
		} else {
			tenant = null;
		}

		// ----
		// user
		final String user = getUser(request, consistency);
		if (OlapLoggers.AUTHORIZATION_HEADERS.isDebugEnabled()) OlapLoggers.AUTHORIZATION_HEADERS.debug("[auth] user [" + user + "]");
		// A missing or blank user header ends authentication with null. A missing role header
		// below does the same.
		if (user == null) return null;

		// ----
		// locale
		final Locale locale = getLocale(request, consistency);
		if (OlapLoggers.AUTHORIZATION_HEADERS.isDebugEnabled()) OlapLoggers.AUTHORIZATION_HEADERS.debug("[auth] locale [" + locale + "]");

		// ----
		// role (from header)
		final String role = getRole(request, consistency);
		if (OlapLoggers.AUTHORIZATION_HEADERS.isDebugEnabled()) OlapLoggers.AUTHORIZATION_HEADERS.debug("[auth] role [" + role + "]");
		if (role == null) return null;
		// The check runs on the role after the mapper has stripped it. With mapper "app_", the
		// header value "app_administrator" becomes "administrator" and gets a plain administrator
		// principal, with no permission headers read.
		if ("administrator".equals(role)) {
			OlapPrincipal principal = new OlapRegularPrincipal(tenant, user,
					"administrator", locale);
			return principal.setAuthInfo(consistency);
		}

		// role on-the-fly
		if (!roleOnTheFly) {
			OlapPrincipal principal = new OlapRegularPrincipal(tenant, user,
					role, locale);
			return principal.setAuthInfo(consistency);
		}

		// get the other dynamic properties
		// ----
		// mdx role
		final String mdxRoleName = getRoleNameForMdxExecutionProfile(request, consistency, "mdx-exec-profile-role-n/a");
		// ----
		// docs role
		final String docsRoleName = getRoleNameForDocs(request, consistency, "docs-role-is-role-name");
		// ----
		// dashboards perms misc
		final String dashboards = authenticateDashboards(request, consistency, role, getDashboards(request, consistency));
		// ----
		// docs perms misc
		final String docs = authenticateDocs(request, consistency, role, getDocs(request, consistency));
		// ----
		String ai = null;
		// isWithAI is inherited. When it is false, the AI header is not read and ai stays null for
		// every principal built below.
		if (isWithAI) {
			// doc perms AI
			ai = authenticateAI(request, consistency, role, getAI(request, consistency));
		}

		// basic user-role (or using templates)
		if (OlapLoggers.AUTHORIZATION_HEADERS.isDebugEnabled()) OlapLoggers.AUTHORIZATION_HEADERS.debug("[auth] schemasHeader setup");
		// A non-blank schemas header takes precedence over the schemas-perms header and over role
		// templates.
		if (!CdStringUtils.isNullOrBlank(request.getHeader(schemasHeader))) {
			final String[] schemas = getSchemas(request, consistency);
			if (OlapLoggers.AUTHORIZATION_HEADERS.isDebugEnabled()) OlapLoggers.AUTHORIZATION_HEADERS.debug("[auth] schemas [" + Arrays.toString(schemas) + "]");
			// split never returns null, but a header of only commas such as "," gives an empty
			// array, so authentication fails here. The value "sales,hr" gives two schema names.
			if ((schemas == null) || (schemas.length == 0)) return null;

			IOlapOnTheFlyRoleDescription<?> onTheFlyDescription =
					OlapSimpleOnTheFlyRoleDescription.createForSchema(tenantName, user, role, mdxRoleName, docsRoleName, schemas, dashboards, docs, ai);
			OlapPrincipal principal = new OlapOnTheFlyPrincipal(tenant, user, locale,
					onTheFlyDescription);
			return principal.setAuthInfo(consistency);
		}

		// schemas perms setup (with $$ placeholder based on headers)
		if (OlapLoggers.AUTHORIZATION_HEADERS.isDebugEnabled()) OlapLoggers.AUTHORIZATION_HEADERS.debug("[auth] schemasPermsHeader setup");
		// This test is for null only, so a present but empty schemas-perms header still takes this
		// path, with empty permission text.
		if (request.getHeader(schemasPermsHeader) != null) {
			return authenticateSchemasPerms(request, consistency, tenant, user, locale, role, mdxRoleName, docsRoleName, dashboards, docs, ai);
		}

		// user-role with placeholder (role template => schemas-perms)
		if (OlapLoggers.AUTHORIZATION_HEADERS.isDebugEnabled()) OlapLoggers.AUTHORIZATION_HEADERS.debug("[auth] $$ setup");
		// Reached only when neither schemas header was sent. The role header must then name a role
		// definition.
		return authenticateRoleTemplate(request, consistency, tenant, user, locale, role, mdxRoleName, docsRoleName, dashboards, docs, ai);
	}


	/**
	 * Builds an on-the-fly principal whose schema permissions are the raw header text, turned into
	 * one permission per line. The header role name is kept as the role.
	 */
	@Nullable
	private OlapPrincipal authenticateSchemasPerms(HttpServletRequest request, Map<String, String> consistency, @Nullable OlapTenant tenant, String user, Locale locale, String role, String mdxRoleName, String docsRoleName, String dashboards, String docs, String ai) throws OlapOnTheFlyRoleDescriptionException {
		// Cannot return null on this path, because the caller has already checked that the header
		// is present.
		final String perms = getSchemasPerms(request, consistency);
		if (OlapLoggers.AUTHORIZATION_HEADERS.isDebugEnabled()) OlapLoggers.AUTHORIZATION_HEADERS.debug("[auth] schemas perms [" + perms + "]");
		if (perms == null) return null;

		// ',,' stands for a literal ',' while a single ',' separates the permission lines.
		final String schemasPermissions = perms.replace(",,", "$comma$").replace(",", "\n").replace("$comma$", ",");
		// As an example, "a,,b,c" becomes "a$comma$b,c", then "a$comma$b\nc", then "a,b\nc": two
		// lines, the first keeping its literal comma. An input that already contains "$comma$"
		// also comes out as ",".
		final MetaAuthorizationDescription description = new MetaAuthorizationDescription(user, locale, role, schemasPermissions);
		// The principal carries the resolved tenant, while the role description gets only the
		// tenant's name, or null when no tenant header was sent.
		final String tenantName = (tenant != null) ? tenant.getName() : null;
		final IOlapOnTheFlyRoleDescription<?> onTheFlyDescription =
				new MetaOnTheFlyRoleDescription(tenantName,
						user, role, mdxRoleName, docsRoleName,
						description,
						dashboards, docs, ai);
		OlapPrincipal principal = new OlapOnTheFlyPrincipal(tenant, user, locale,
				onTheFlyDescription);
		return principal.setAuthInfo(consistency);
	}

	/**
	 * Uses the role header as the name of a role definition whose validated schema permissions
	 * serve as a template. It returns null when there are no role definitions, the role is
	 * unknown, or a RuntimeException occurs; that last case is logged at error level.
	 */
	@SuppressWarnings("null")
	@Nullable
	private OlapPrincipal authenticateRoleTemplate(HttpServletRequest request, Map<String, String> consistency, @Nullable OlapTenant tenant, String user, Locale locale, String role, String mdxRoleName, String docsRoleName, String dashboards, String docs, String ai) throws OlapOnTheFlyRoleDescriptionException {
		if (roleDefinitions != null) {
			try {
				final OlapRoleDefinition template = roleDefinitions.getRoleDefinitionByName(role);
				if (template == null) {
					if (OlapLoggers.AUTHORIZATION.isDebugEnabled()) OlapLoggers.AUTHORIZATION.debug("[auth] $$ setup: missing role [" + role + "]");
					return null;
				}

				final IOlapRoleSchemasDefinition<?> perms = template.getValidatedSchemasPermissions();
				final String def = perms.getDefinition();

				// $$ is replaced in the perms definition
				String schemasPermissions;
				// Definitions without $$ are used verbatim, so no extra header is read or recorded
				// in the consistency map.
				if (!def.contains("$$")) {
					if (OlapLoggers.AUTHORIZATION_HEADERS.isDebugEnabled()) OlapLoggers.AUTHORIZATION_HEADERS.debug("[auth] $$ setup: no $$ in schemas permissions of role [" + role + "]");
					schemasPermissions = def;
				} else {
					schemasPermissions = processPlaceholders(request, consistency, def);
				}
				// Both descriptions take the name from the role definition, not the header value,
				// as the role name.
				final MetaAuthorizationDescription description = new MetaAuthorizationDescription(user, locale, template.getName(), schemasPermissions);
				final String tenantName = (tenant != null) ? tenant.getName() : null;
				final IOlapOnTheFlyRoleDescription<?> onTheFlyDescription =
						new MetaOnTheFlyRoleDescription(tenantName,
								user, template.getName(), mdxRoleName, docsRoleName,
								description,
								dashboards, docs, ai);
				OlapPrincipal principal = new OlapOnTheFlyPrincipal(tenant, user, locale,
						onTheFlyDescription);
				return principal.setAuthInfo(consistency);
			} catch (RuntimeException ex) {
				OlapLoggers.AUTHORIZATION.error("[auth] $$ setup error", ex);
			}
		} else {
			if (OlapLoggers.AUTHORIZATION_HEADERS.isDebugEnabled()) OlapLoggers.AUTHORIZATION_HEADERS.debug("[auth] $$ setup null");
		}
		return null;
	}

	/**
	 * Builds a new tenant from the stored definition's name and directory. It returns null, and
	 * logs an error, when there is no tenant manager or no definition with that name.
	 */
	private OlapTenant resolveTenant(String name) {
		final OlapTenantDefinition definition = (tenants != null) ? tenants.getTenantDefinitionByName(name) : null;
		if (definition == null) {
			OlapLoggers.AUTHORIZATION_HEADERS.error("[auth] missing tenant [" + name + "]");
			return null;
		}
		return new OlapTenant(definition.getName(), definition.getDirectory());
	}

	/**
	 * A blank value counts as absent: it returns null and is not recorded.
	 */
	@Nullable
	private String getTenant(HttpServletRequest request, Map<String, String> consistency) {
		final String tenant = request.getHeader(tenantHeader);
		if (CdStringUtils.isNullOrBlank(tenant)) {
			return null;
		}
		consistency.put(tenantHeader, tenant);
		return tenant;
	}

	/**
	 * Unlike the tenant, a missing or blank user is logged as an error, since authenticate treats
	 * it as fatal.
	 */
	@Nullable
	private String getUser(HttpServletRequest request, Map<String, String> consistency) {
		final String user = request.getHeader(userHeader);
		if (CdStringUtils.isNullOrBlank(user)) {
			OlapLoggers.AUTHORIZATION_HEADERS.error("[auth] missing user header [" + userHeader + "]");
			return null;
		}
		consistency.put(userHeader, user);
		return user;
	}

	/**
	 * The map records the raw header value before mapping. With mapper "app_", the value
	 * "app_sales_app_x" is recorded as such but returned as "sales_x", because replace removes
	 * every occurrence.
	 */
	@Nullable
	private String getRole(HttpServletRequest request, Map<String, String> consistency) {
		String role = request.getHeader(roleHeader);
		if (CdStringUtils.isNullOrBlank(role)) {
			OlapLoggers.AUTHORIZATION_HEADERS.error("[auth] missing role header [" + roleHeader + "]");
			return null;
		}
		consistency.put(roleHeader, role);

		if (roleMapper != null) {
			role = role.replace(roleMapper, "");
		}
		return role;
	}

	/**
	 * Never returns null. A blank header gives the default locale and is not recorded. A present
	 * value is parsed with the default locale as the fallback.
	 */
	private Locale getLocale(HttpServletRequest request, Map<String, String> consistency) {
		final String locale = request.getHeader(localeHeader);
		Locale resolvedLocale;
		if (!CdStringUtils.isNullOrBlank(locale)) {
			consistency.put(localeHeader, locale);
			resolvedLocale = CdLocaleUtils.fromName(locale, defaultLocale);
		} else {
			resolvedLocale = defaultLocale;
		}
		return resolvedLocale;
	}

	/**
	 * Values are not trimmed, so "a, b" yields the names "a" and " b".
	 */
	@Nullable
	private String[] getSchemas(HttpServletRequest request, Map<String, String> consistency) {
		final String schemas = request.getHeader(schemasHeader);
		if (CdStringUtils.isNullOrBlank(schemas)) {
			OlapLoggers.AUTHORIZATION_HEADERS.error("[auth] missing schemas header [" + schemasHeader + "]");
			return null;
		}
		consistency.put(schemasHeader, schemas);
		return schemas.split(",");
	}

	/**
	 * Only an absent header counts as missing. An empty or blank value is recorded and returned as
	 * is.
	 */
	@Nullable
	private String getSchemasPerms(HttpServletRequest request, Map<String, String> consistency) {
		final String schemas = request.getHeader(schemasPermsHeader);
		if (schemas == null) {
			OlapLoggers.AUTHORIZATION_HEADERS.error("[auth] missing schemas perms. header [" + schemasPermsHeader + "]");
			return null;
		}
		consistency.put(schemasPermsHeader, schemas);
		return schemas;
	}

	/**
	 * The given default is returned, and nothing is recorded, when the header is absent or blank.
	 */
	private String getRoleNameForMdxExecutionProfile(HttpServletRequest request, Map<String, String> consistency, String defaultRole) {
		final String mdxRole = request.getHeader(mdxRoleHeader);
		if (CdStringUtils.isNullOrBlank(mdxRole)) {
			return defaultRole;
		}
		consistency.put(mdxRoleHeader, mdxRole);
		return mdxRole;
	}

	private String getRoleNameForDocs(HttpServletRequest request, Map<String, String> consistency, String defaultRole) {
		final String docsRole = request.getHeader(docsRoleHeader);
		if (CdStringUtils.isNullOrBlank(docsRole)) {
			return defaultRole;
		}
		consistency.put(docsRoleHeader, docsRole);
		return docsRole;
	}

	/**
	 * Records any present value, even a blank one. The authenticate methods then treat a blank
	 * value like an absent one and fall back to the role definition. getDocs and getAI below
	 * follow the same rule.
	 */
	@Nullable
	private String getDashboards(HttpServletRequest request, Map<String, String> consistency) {
		final String dashboards = request.getHeader(dashboardsHeader);
		if (dashboards == null) return null;
		consistency.put(dashboardsHeader, dashboards);
		return dashboards;
	}

	@Nullable
	private String getDocs(HttpServletRequest request, Map<String, String> consistency) {
		final String docs = request.getHeader(docsHeader);
		if (docs == null) return null;
		consistency.put(docsHeader, docs);
		return docs;
	}

	@Nullable
	private String getAI(HttpServletRequest request, Map<String, String> consistency) {
		final String ai = request.getHeader(aiHeader);
		if (ai == null) return null;
		consistency.put(aiHeader, ai);
		return ai;
	}

	/**
	 * Returns the header value when it is non-blank, else the role's validated dashboards
	 * definition with placeholders filled. It returns null for a missing role, an unvalidated
	 * profile, a RuntimeException, or absent role definitions.
	 */
	@SuppressWarnings("null")
	@Nullable
	private String authenticateDashboards(HttpServletRequest request, Map<String, String> consistency, String templateRole, @Nullable String dashboardsFromHeader) {
		if (CdStringUtils.isNotNullAndNotBlank(dashboardsFromHeader)) {
			if (OlapLoggers.AUTHORIZATION.isDebugEnabled()) OlapLoggers.AUTHORIZATION.debug("[auth] dashboards $$ setup : using header");
			return dashboardsFromHeader;
		}

		if (roleDefinitions != null) {
			try {
				final OlapRoleDefinition template = roleDefinitions.getRoleDefinitionByName(templateRole);
				if (template == null) {
					if (OlapLoggers.AUTHORIZATION.isDebugEnabled()) OlapLoggers.AUTHORIZATION.debug("[auth] dashboards $$ setup: missing role [" + templateRole + "]");
					return null;
				}
				OlapRoleFlatDashboardsProfile perms = template.getValidatedDashboardsPermissions();
				if (perms == null) {
					if (OlapLoggers.AUTHORIZATION.isDebugEnabled()) OlapLoggers.AUTHORIZATION.debug("[auth] dashboards $$ setup: missing validated role [" + templateRole + "]");
					return null;
				}

				if (OlapLoggers.AUTHORIZATION.isDebugEnabled()) OlapLoggers.AUTHORIZATION.debug("[auth] dashboards $$ setup: using role [" + templateRole + "]");
				final String def = perms.getDefinition();

				// $$ is replaced in the perms definition
				String dashboardsPermissions;
				// A definition without $$ is returned unchanged, and no extra headers are
				// recorded.
				if (!def.contains("$$")) {
					if (OlapLoggers.AUTHORIZATION_HEADERS.isDebugEnabled()) OlapLoggers.AUTHORIZATION_HEADERS.debug("[auth] dashboards $$ setup: no $$ in docs permissions of role [" + templateRole + "]");
					dashboardsPermissions = def;
				} else {
					dashboardsPermissions = processPlaceholders(request, consistency, def);
				}
				return dashboardsPermissions;
			} catch (RuntimeException ex) {
				OlapLoggers.AUTHORIZATION.error("[auth] dashboards $$ setup error", ex);
			}
		}
		return null;
	}

	/**
	 * Same lookup as for dashboards, except that a missing role, an unvalidated AI profile or a
	 * RuntimeException yields a text starting with "-- " instead of null. Only the absence of role
	 * definitions yields null.
	 */
	@SuppressWarnings("null")
	@Nullable
	private String authenticateAI(HttpServletRequest request, Map<String, String> consistency, String templateRole, @Nullable String aiFromHeader) {
		if (CdStringUtils.isNotNullAndNotBlank(aiFromHeader)) {
			if (OlapLoggers.AUTHORIZATION.isDebugEnabled()) OlapLoggers.AUTHORIZATION.debug("[auth] AI $$ setup : using header");
			return aiFromHeader;
		}

		if (roleDefinitions != null) {
			try {
				final OlapRoleDefinition template = roleDefinitions.getRoleDefinitionByName(templateRole);
				if (template == null) {
					if (OlapLoggers.AUTHORIZATION.isDebugEnabled()) OlapLoggers.AUTHORIZATION.debug("[auth] AI $$ setup: missing role [" + templateRole + "]");
					return "-- missing role " + templateRole;
				}
				OlapRoleFlatAIProfile perms = template.getValidatedAIPermissions();
				if (perms == null) {
					if (OlapLoggers.AUTHORIZATION.isDebugEnabled()) OlapLoggers.AUTHORIZATION.debug("[auth] AI $$ setup: missing validated role [" + templateRole + "]");
					return "-- missing validated role " + templateRole;
				}

				if (OlapLoggers.AUTHORIZATION.isDebugEnabled()) OlapLoggers.AUTHORIZATION.debug("[auth] AI $$ setup: using role [" + templateRole + "]");
				final String def = perms.getDefinition();

				// $$ is replaced in the perms definition
				String aiPermissions;
				if (!def.contains("$$")) {
					if (OlapLoggers.AUTHORIZATION_HEADERS.isDebugEnabled()) OlapLoggers.AUTHORIZATION_HEADERS.debug("[auth] AI $$ setup: no $$ in AI permissions of role [" + templateRole + "]");
					aiPermissions = def;
				} else {
					aiPermissions = processPlaceholders(request, consistency, def);
				}
				return aiPermissions;
			} catch (RuntimeException ex) {
				OlapLoggers.AUTHORIZATION.error("[auth] AI $$ setup error", ex);
				return "-- setup error";
			}
		}
		return null;
	}

	/**
	 * Mirrors authenticateAI for docs permissions. Failures return texts such as "-- missing role
	 * sales" for the role "sales", and null is returned only when there are no role definitions.
	 */
	@SuppressWarnings("null")
	@Nullable
	private String authenticateDocs(HttpServletRequest request, Map<String, String> consistency, String templateRole, @Nullable String docsFromHeader) {
		if (CdStringUtils.isNotNullAndNotBlank(docsFromHeader)) {
			if (OlapLoggers.AUTHORIZATION.isDebugEnabled()) OlapLoggers.AUTHORIZATION.debug("[auth] docs $$ setup : using header");
			return docsFromHeader;
		}

		if (roleDefinitions != null) {
			try {
				final OlapRoleDefinition template = roleDefinitions.getRoleDefinitionByName(templateRole);
				if (template == null) {
					if (OlapLoggers.AUTHORIZATION.isDebugEnabled()) OlapLoggers.AUTHORIZATION.debug("[auth] docs $$ setup: missing role [" + templateRole + "]");
					return "-- missing role " + templateRole;
				}
				OlapRoleFlatDocsProfile perms = template.getValidatedDocsPermissions();
				if (perms == null) {
					if (OlapLoggers.AUTHORIZATION.isDebugEnabled()) OlapLoggers.AUTHORIZATION.debug("[auth] docs $$ setup: missing validated role [" + templateRole + "]");
					return "-- missing validated role " + templateRole;
				}

				if (OlapLoggers.AUTHORIZATION.isDebugEnabled()) OlapLoggers.AUTHORIZATION.debug("[auth] docs $$ setup: using role [" + templateRole + "]");
				final String def = perms.getDefinition();

				// $$ is replaced in the perms definition
				String docsPermissions;
				if (!def.contains("$$")) {
					if (OlapLoggers.AUTHORIZATION_HEADERS.isDebugEnabled()) OlapLoggers.AUTHORIZATION_HEADERS.debug("[auth] docs $$ setup: no $$ in docs permissions of role [" + templateRole + "]");
					docsPermissions = def;
				} else {
					docsPermissions = processPlaceholders(request, consistency, def);
				}
				return docsPermissions;
			} catch (RuntimeException ex) {
				OlapLoggers.AUTHORIZATION.error("[auth] docs $$ setup error", ex);
				return "-- setup error";
			}
		}
		return null;
	}

	/**
	 * Replaces each $$header-name$$ placeholder (case-insensitive) with the value of that request header.
	 */
	@SuppressWarnings("null")
	private String processPlaceholders(HttpServletRequest request, Map<String, String> consistency, String def) {
		// Each request header is tried in turn, and getHeader returns its first value. For
		// example, the definition "dept=$$X-Dept$$" with the header "x-dept: 42" becomes
		// "dept=42". Placeholders that name headers absent from the request stay in the text
		// unchanged. Because replacement is sequential, a value inserted earlier that itself
		// contains "$$name$$" can be replaced by a later header.
		String definition = def;
		Enumeration<String> names = request.getHeaderNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			String header = request.getHeader(name);
			if (header != null) {
				String placeholder = "$$" + name + "$$";
				// Strings.CI matches without regard to case, both when searching for the
				// placeholder and when replacing it.
				if (Strings.CI.contains(definition, placeholder)) {
					// Only headers that actually match a placeholder are recorded, so the
					// consistency map also covers values taken from arbitrary request headers.
					consistency.put(name, header);
					definition = Strings.CI.replace(definition, placeholder, header);
				}
			}
		}
		return definition;
	}
}
