/*
 * Provides the property setup that all JDBC data source model types share. doSetupProperties runs
 * the inherited setup and then calls the overridable addSetupPropertiesPhaseII for the driver and
 * connection fields. After that it adds the advanced flags, a locale, one of two date-format
 * fields chosen by the owning schema, an SQL playground, and URL parameters wired to an action
 * that depends on the driver. Subclasses change this through two hooks: useSchema moves the schema
 * field, and overriding phase II either extends or replaces the connection fields.
 * doSetupNameExProperties adds a driver-type field only when the setup info carries a flag.
 */
package rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderDriverType;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderDataSourceDateTimeFormatKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.queries.datasource.UxJdbcDataSourceAdvPropsQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.UxBuilderAbstractDataSourceModelType;
import rallemex.iccube.ux.common.field.UxFieldEditorMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelTypeSetupInfo;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public abstract class UxBuilderJdbcDataSourceModelType<DS extends OlapBuilderJdbcDataSource> extends UxBuilderAbstractDataSourceModelType<DS> {
    public static final String GROUP_JDBC_DRIVER = "group.dataSourceJdbcDriver";
    public static final String GROUP_JDBC_SERVER = "group.dataSourceJdbcServer";
    public static final String GROUP_JDBC_USER = "group.dataSourceJdbcUser";
    public static final String GROUP_PLAYGROUND = "group.dataSourcePlayground";
    /**
     * This is the flag name looked up in UxModelTypeSetupInfo by doSetupNameExProperties.
     */
    public static final String SHOW_DRIVER_TYPE_RO = "SHOW_DRIVER_TYPE_RO";

    protected UxBuilderJdbcDataSourceModelType(String persistentId, Class<DS> serverModelClass) {
        super(persistentId, serverModelClass);
    }

    @Override
    public boolean isVisibleInReporting() {
        return true;
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable DS model) {
        super.doSetupProperties(context, modelOwner, model);

        UxBabylonService babylon = context.getUxBabylonService();

        // Phase II runs before the advanced fields, so any advanced property that a subclass adds
        // there, such as Oracle's, is added ahead of the ones below.
        addSetupPropertiesPhaseII(context, babylon);

        // Advanced
        addProperty(context, "group.dataSourceAdvanced", OlapBuilderJdbcDataSource.DISABLE_READ_ONLY_MODE, UxFieldTypes.BOOLEAN, true, false, true);
        addProperty(context, "group.dataSourceAdvanced", OlapBuilderJdbcDataSource.DISABLE_AUTO_COMMIT_FALSE, UxFieldTypes.BOOLEAN, true, false, true);
        addProperty(context, "group.dataSourceAdvanced", OlapBuilderJdbcDataSource.STRING_CONVERTER_LOCALE, UxFieldTypes.LOCALE(babylon), true, false, false);

        // DATE_FORMAT_NG is used only when the owner is a UxBuilderSchema whose format kind is
        // DateTimeFormatter. A null owner, any other owner type or any other kind falls back to
        // DATE_FORMAT, so exactly one date-format field is added.
        if (modelOwner instanceof UxBuilderSchema schema && schema.getDataSourceDateTimeFormatKind() == OlapBuilderDataSourceDateTimeFormatKind.DateTimeFormatter) {
            addProperty(context, "group.dataSourceAdvanced", OlapBuilderJdbcDataSource.DATE_FORMAT_NG, UxFieldTypes.STRING, true, false, false);
        } else {
            addProperty(context, "group.dataSourceAdvanced", OlapBuilderJdbcDataSource.DATE_FORMAT, UxFieldTypes.STRING, true, false, false);
        }

        addProperty(context, GROUP_PLAYGROUND, OlapBuilderJdbcDataSource.PLAYGROUND, UxFieldTypes.SQL, true, false, false);

        // Both values stay null when no model exists. The URL is the model's getDbNameEx only for
        // the SERVER_AS_JDBCDRIVER_DBNAME_AS_JDBCURL driver. For example, any other driver passes
        // its type with a null url to the action.
        OlapBuilderDriverType driver = model != null ? model.getDriverType() : null;
        String url = model != null && driver == OlapBuilderDriverType.SERVER_AS_JDBCDRIVER_DBNAME_AS_JDBCURL ? model.getDbNameEx() : null;
        // The URL parameters field is a TEXT preview editor whose action is built from the driver
        // and url computed above. DB_NAME is passed as an extra key in this longer addProperty
        // form.
        addProperty(context, "group.dataSourceAdvanced", OlapBuilderJdbcDataSource.URL_PARAMS, OlapBuilderJdbcDataSource.DB_NAME, UxFieldTypes.TEXT, UxFieldEditorMeta.createForPreview(5), UxJdbcDataSourceAdvPropsQueryMeta.createAction(context, driver, url), null, null, true, true, false, false, null);
    }

    /**
     * Adds the driver type without a group and then the server fields: name, port, database,
     * schema, user and password. Subclasses may call super and append fields, as Oracle does, or
     * skip it and define their own list, as Snowflake and SqlAnywhere do.
     */
    protected void addSetupPropertiesPhaseII(UxQueryContext context, UxBabylonService babylon) {
        addProperty(context, OlapBuilderJdbcDataSource.DRIVER_TYPE, UxFieldTypes.ENUM(babylon, OlapBuilderDriverType.class), false, true, true);

        addProperty(context, GROUP_JDBC_SERVER, OlapBuilderJdbcDataSource.SERVER_NAME, UxFieldTypes.STRING, true, false, true);
        addProperty(context, GROUP_JDBC_SERVER, OlapBuilderJdbcDataSource.PORT_NUMBER, UxFieldTypes.STRING, true, false, false);

        addProperty(context, GROUP_JDBC_SERVER, OlapBuilderJdbcDataSource.DB_NAME, UxFieldTypes.STRING, true, false, true);

        // The group of the schema field depends on useSchema. The default false puts SCHEMA_NAME
        // in "group.dataSourceAdvanced", while DB2's override puts it in the server group.
        addProperty(context, useSchema() ? GROUP_JDBC_SERVER : "group.dataSourceAdvanced", OlapBuilderJdbcDataSource.SCHEMA_NAME, UxFieldTypes.STRING, true, false, false);

        addProperty(context, GROUP_JDBC_SERVER, OlapBuilderJdbcDataSource.USER, UxFieldTypes.STRING, true, false, true);
        addProperty(context, GROUP_JDBC_SERVER, OlapBuilderJdbcDataSource.PASSWORD, UxFieldTypes.PASSWORD, true, false, false);
    }

    /**
     * This hook is read only by the base addSetupPropertiesPhaseII, so subclasses that replace
     * that method ignore it.
     */
    protected boolean useSchema() {
        return false;
    }

    @Override
    protected void doSetupNameExProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable DS model) {
        UxBabylonService babylon = context.getUxBabylonService();

        UxModelTypeSetupInfo setup = context.getModelTypeSetupInfo();
        // A missing setup info counts as the flag being off, so no DB_TYPE field is added in that
        // case.
        boolean showDriverTypeRO = setup != null && setup.is(SHOW_DRIVER_TYPE_RO);

        if (showDriverTypeRO) {
            addProperty(context, "group.dataSourceAdvanced", OlapBuilderJdbcDataSource.DB_TYPE, UxFieldTypes.ENUM(babylon, OlapBuilderDriverType.class), true, true, true);
        }
    }
}
