package rallemex.iccube.ux.common.url;

/**
 * Shared URL roots and help links. Each constant is built once from the roots above it, so a
 * changed root carries through to everything derived from it.
 */
public abstract class UxUrlConstants {

	/**
	 * Each name exists both bare, for use as a path segment, and with a leading slash, for callers
	 * that need the prefixed form. The two forms of a pair must be changed together.
	 */
	public static final String APP_NAME_ADMIN = "admin";
	public static final String APP_NAME_SLASH_ADMIN = "/admin";
	public static final String APP_NAME_BUILDER = "builder";
	public static final String APP_NAME_SLASH_BUILDER = "/builder";
	public static final String APP_NAME_MDX = "mdx";
	public static final String APP_NAME_SLASH_MDX = "/mdx";

	/**
	 * The URL of the Console
	 */
	public static final UxUrl APP_URL_CONSOLE = new UxUrl("icCube", "console");
	/**
	 * The URL of the Admin Application
	 */
	public static final UxUrl APP_URL_ADMIN = APP_URL_CONSOLE.addPart(APP_NAME_ADMIN);
	/**
	 * The URL of the Builder Application
	 */
	public static final UxUrl APP_URL_BUILDER = APP_URL_CONSOLE.addPart(APP_NAME_BUILDER);
	/**
	 * The URL of the MDX Application
	 */
	public static final UxUrl APP_URL_MDX = new UxUrl("icCube", "report", "mdxConsole");
	/**
	 * The URL of the Reporting Application
	 */
	public static final UxUrl APP_URL_REPORTING = new UxUrl("icCube", "doc", "ic3report");
	/**
	 * The URL of the Dashboards Application
	 */
	public static final UxUrl APP_URL_DASHBOARDS = new UxUrl("icCube", "report", "console");
	/**
	 * The URL of the Help Application
	 */
	public static final UxUrl APP_URL_HELP_ROOT = new UxUrl("icCube", "help");
	/**
	 * The URL of the Help Application
	 */
	public static final UxUrl APP_URL_HELP = APP_URL_HELP_ROOT;

	/**
	 * The URL of the UX Console API
	 */
	public static final UxUrl API_URL_CONSOLE = new UxUrl("icCube", "ux-api", "console");
	/**
	 * The URL of the UX Admin Service API
	 */
	public static final UxUrl API_URL_ADMIN = API_URL_CONSOLE.addPart(APP_NAME_ADMIN);
	/**
	 * The URL of the UX Builder Service API
	 */
	public static final UxUrl API_URL_BUILDER = API_URL_CONSOLE.addPart(APP_NAME_BUILDER);
	/**
	 * The URL of the UX MDX Service API
	 */
	public static final UxUrl API_URL_MDX = API_URL_CONSOLE.addPart(APP_NAME_MDX);

	/**
	 * The Schema Scheduler documentation
	 */
	public static final UxUrl HELP_SCHEMA_SCHEDULER = APP_URL_HELP_ROOT
			.addParam("ic3topic", "server.user_guide.using.schema_scheduler");

	/**
	 * The Alert Scheduler documentation
	 */
	public static final UxUrl HELP_ALERT_SCHEDULER = APP_URL_HELP_ROOT
			.addParam("ic3topic", "server.user_guide.using.schema_alerts");

	/**
	 * The System Announcement URL
	 */
	public static final UxUrl HELP_SYSTEM_ANNOUNCEMENT = APP_URL_HELP_ROOT
			.addParam("ic3topic", "server.user_guide.monitoring_iccube.announcement");

	/**
	 * The Network Endpoints documentation
	 */
	public static final UxUrl HELP_NETWORK_ENDPOINTS = APP_URL_HELP_ROOT
			.addParam("ic3topic", "server.user_guide.running_iccube.network_endpoints");

	/**
	 * The Schema Permissions documentation
	 */
	public static final UxUrl HELP_PERMISSIONS = APP_URL_HELP_ROOT
			.addParam("ic3topic", "server.user_guide.security.schema_permissions");

	/**
	 * The REST API documentation
	 */
	public static final UxUrl HELP_REST_API = APP_URL_HELP_ROOT
			.addParam("ic3topic", "server.api.overview");

	/**
	 * The MDX documentation
	 */
	public static final UxUrl HELP_MDX = APP_URL_HELP_ROOT
			.addParam("ic3topic", "server.mdx.index");

	/**
	 * The Schema Builder documentation
	 */
	public static final UxUrl HELP_SCHEMA_BUILDER = APP_URL_HELP_ROOT
			.addParam("ic3topic", "server.user_guide.schemas_cubes.schemas_cubes");

	/**
	 * The Schema Properties
	 */
	public static final UxUrl HELP_SCHEMA_PROPERTIES = APP_URL_HELP_ROOT
			.addParam("ic3topic", "server.user_guide.schemas_cubes.schema_properties");

	/**
	 * The Data Sources
	 */
	public static final UxUrl HELP_SCHEMA_DATASOURCES = APP_URL_HELP_ROOT
			.addParam("ic3topic", "server.user_guide.schemas_cubes.datasources");

	/**
	 * The Localization
	 */
	public static final UxUrl HELP_SCHEMA_LOCALIZATION = APP_URL_HELP_ROOT
			.addParam("ic3topic", "server.user_guide.schemas_cubes.localization");

	/**
	 * The Deployment
	 */
	public static final UxUrl HELP_SCHEMA_DEPLOYMENT = APP_URL_HELP_ROOT
			.addParam("ic3topic", "server.user_guide.schemas_cubes.deployment");

	/**
	 * The Semantic Layer
	 */
	public static final UxUrl HELP_SCHEMA_SEMANTIC_LAYER = APP_URL_HELP_ROOT
			.addParam("ic3topic", "server.user_guide.schemas_cubes.dimensions");

	/**
	 * The Perspectives
	 */
	public static final UxUrl HELP_SCHEMA_PERSPECTIVES = APP_URL_HELP_ROOT
			.addParam("ic3topic", "server.user_guide.schemas_cubes.adv_perspectives");

	/**
	 * The Facts
	 */
	public static final UxUrl HELP_SCHEMA_FACTS = APP_URL_HELP_ROOT
			.addParam("ic3topic", "server.user_guide.schemas_cubes.facts_standard");

	/**
	 * The Facts Aggregation
	 */
	public static final UxUrl HELP_SCHEMA_FACTS_AGGREGATION = APP_URL_HELP_ROOT
			.addParam("ic3topic", "server.user_guide.schemas_cubes.facts_aggregation");

	/**
	 * The Views
	 */
	public static final UxUrl HELP_SCHEMA_VIEWS = APP_URL_HELP_ROOT
			.addParam("ic3topic", "server.user_guide.schemas_cubes.etl");

	/**
	 * AI server doc
	 */
	public static final UxUrl HELP_AI_SERVER = APP_URL_HELP_ROOT
			.addParam("ic3topic", "ai.AI_server");

	/**
	 * MCP server doc
	 */
	public static final UxUrl HELP_AI_MCP = APP_URL_HELP_ROOT
			.addParam("ic3topic", "ai.MCP_server");

	/**
	 * The private constructor, together with the abstract class, prevents instances.
	 */
	private UxUrlConstants() {}
}
