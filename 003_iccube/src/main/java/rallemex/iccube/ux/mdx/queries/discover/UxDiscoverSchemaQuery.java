/*
 * Builds a permission-filtered description of one schema's metadata for a console request: its
 * cubes, their dimensions with hierarchies, levels and level properties, plus measures, user
 * measures and calculated members. executeQuery fetches the schema from the engine under a READ
 * lock, then discoverCubes walks each cube and fans out into the per-kind discover methods, and
 * every member record is built by discoverMember. A naming context derived per cube from its
 * dimension permissions is passed down every call, so all names and captions in one cube resolve
 * the same way, and the request locale drives captions and display folders. Progress is logged at
 * info level at schema, cube and dimension granularity.
 */
package rallemex.iccube.ux.mdx.queries.discover;

import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapEngineSessionContext;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.entity.cmember.IOlapCalculatedMembers;
import rallemex.iccube.olap.entity.cmember.OlapCalculatedMemberManager;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.dimension.OlapDimensionMeta;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;
import rallemex.iccube.olap.entity.level.OlapLevel;
import rallemex.iccube.olap.entity.member.OlapMeasureMember;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.member.OlapUserMeasureMember;
import rallemex.iccube.olap.entity.permissions.IOlapCubePermission;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionPermission;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionsPermission;
import rallemex.iccube.olap.entity.permissions.IOlapHierarchyPermission;
import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;
import rallemex.iccube.olap.entity.properties.member.OlapUserDefinedMemberProperty;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryKind;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.mdx.UxMdxConsoleQuery;
import rallemex.iccube.ux.mdx.queries.discover.result.UxDiscoverCube;
import rallemex.iccube.ux.mdx.queries.discover.result.UxDiscoverDimension;
import rallemex.iccube.ux.mdx.queries.discover.result.UxDiscoverHierarchy;
import rallemex.iccube.ux.mdx.queries.discover.result.UxDiscoverLevel;
import rallemex.iccube.ux.mdx.queries.discover.result.UxDiscoverLevelProperty;
import rallemex.iccube.ux.mdx.queries.discover.result.UxDiscoverLevelPropertyType;
import rallemex.iccube.ux.mdx.queries.discover.result.UxDiscoverLevelType;
import rallemex.iccube.ux.mdx.queries.discover.result.UxDiscoverMember;
import rallemex.iccube.ux.mdx.queries.discover.result.UxDiscoverMemberType;
import rallemex.iccube.ux.mdx.queries.discover.result.UxDiscoverSchemaResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class UxDiscoverSchemaQuery extends UxMdxConsoleQuery {

    /**
     * Schema requested by the client; used for the engine lookup, in every log line, and echoed
     * back in the result.
     */
    private final String schemaName;

    /**
     * Instances are created by UxDiscoverSchemaQueryMeta.parseQuery from the request parameters.
     */
    protected UxDiscoverSchemaQuery(UxQueryMeta meta, OlapRequestId requestId, String schemaName) {
        super(meta, requestId);
        this.schemaName = schemaName;
    }

    @Override
    public UxQueryKind getKind() {
        return UxQueryKind.OTHER;
    }

    @Override
    public boolean isMonitored() {
        return true;
    }

    @Override
    public @Nullable String getSchemaName() {
        return schemaName;
    }

    /**
     * Matches the READ mode passed to getAuthorizedSchema in executeQuery; discovery only reads
     * schema metadata.
     */
    @Override
    public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
        return IcCubeSchemaAccessLockMode.READ;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // Guarded so the message string is only concatenated when info logging is on.
        if (OlapLoggers.DISCOVER_SCHEMA.isInfoEnabled()) {
            OlapLoggers.DISCOVER_SCHEMA.info("[discover] schema [" + schemaName + "]");
        }

        OlapEngineRequestContext context = queryContext.getOlapEngineRequestContext();

        OlapEngineComponent engine = context.getOlapEngineComponent();
        OlapSchema schema = engine.getAuthorizedSchema(context, IcCubeSchemaAccessLockMode.READ, schemaName);
        // A null schema ends the query with a success reply that carries no result, not an error,
        // so callers must accept an empty reply.
        if (schema == null)
            return UxReply.actionSuccess();

        // These schema permissions select the cubes below and are split into per-cube and
        // per-dimension permissions inside discoverCubes.
        IOlapSchemaPermission perms = context.getSchemaPermissions(schema);
        List<UxDiscoverCube> cubes = discoverCubes(context, perms, schema);

        if (OlapLoggers.DISCOVER_SCHEMA.isInfoEnabled()) {
            OlapLoggers.DISCOVER_SCHEMA.info("[discover] schema [" + schemaName + "] completed");
        }

        return UxReply.actionSuccess(new UxDiscoverSchemaResult(schemaName, cubes));
    }

    private List<UxDiscoverCube> discoverCubes(OlapEngineRequestContext context, IOlapSchemaPermission perms, OlapSchema schema) {
        List<UxDiscoverCube> discover = new ArrayList<>();
        Locale locale = context.getLocale();

        List<OlapCube> cubes = schema.getCubes(perms);
        for (int cc = 0; cc < cubes.size(); cc++) {
            OlapCube cube = cubes.get(cc);
            if (OlapLoggers.DISCOVER_SCHEMA.isInfoEnabled()) {
                // The counter is one-based for display, so the third of five cubes logs "[3/5]".
                OlapLoggers.DISCOVER_SCHEMA.info("[discover] schema [" + schemaName + "] : discover cube [" + cube.getNameX() + "] [" + (cc + 1) + "/" + cubes.size() + "]");
            }

            IOlapCubePermission cPerms = perms.getCubePermissions(cube);
            IOlapDimensionsPermission dPerms = perms.getDimensionsPermissions(cube);

            // The naming context wraps the request's own one according to the dimension
            // permissions; every name, unique name and caption in this cube is resolved through
            // it.
            OlapNameContext nContext = dPerms.getNamingContext(context.getNameContext());

            String name = cube.getName(nContext);
            String caption = cube.getCaption(locale, nContext);
            boolean asPerspective = cube.isPerspective();
            List<UxDiscoverDimension> dimensions = discoverDimensions(nContext, locale, cPerms, dPerms, schema, cube);
            // The same member filter from the dimension permissions restricts measures, user
            // measures and calculated members, so all three lists are filtered the same way.
            List<UxDiscoverMember> measures = discoverMeasures(nContext, locale, dPerms.getMemberFilter(), cube);
            List<UxDiscoverMember> userMeasures = discoverUserMeasures(context, nContext, locale, dPerms.getMemberFilter(), schema, cube);
            List<UxDiscoverMember> calcMembers = discoverCalcMembers(context, nContext, locale, dPerms.getMemberFilter(), schema, cube);
            discover.add(new UxDiscoverCube(name, caption, asPerspective, dimensions, measures, userMeasures, calcMembers));
        }
        return discover;
    }

    private List<UxDiscoverDimension> discoverDimensions(OlapNameContext nContext, Locale locale, IOlapCubePermission cPerms, IOlapDimensionsPermission dPerms, OlapSchema schema, OlapCube cube) {
        List<UxDiscoverDimension> discover = new ArrayList<>();

        // The dimension metadata depends on the locale as well as on both the cube and the
        // dimension permissions.
        List<OlapDimensionMeta> dimensions = cube.getDimensionsMeta(locale, cPerms, dPerms);
        for (int dd = 0; dd < dimensions.size(); dd++) {
            OlapDimensionMeta meta = dimensions.get(dd);
            if (OlapLoggers.DISCOVER_SCHEMA.isInfoEnabled()) {
                OlapLoggers.DISCOVER_SCHEMA.info("[discover] schema [" + schemaName + "] : discover dimension [" + meta.dimension.getNameX() + "] [" + (dd + 1) + "/" + dimensions.size() + "]");
            }

            // A dimension counts as mapped when it belongs to at least one measure group.
            boolean mapped = !meta.measureGroupNames.isEmpty();
            // Dimensions that are not fact-indexing are always visible; fact-indexing ones only
            // when flagged always-visible for reporting.
            boolean isVisible = !meta.dimension.isFactIndexing() || meta.dimension.isAlwaysVisibleReporting();

            // A dimension is kept if either test passes. For example, a fact-indexing dimension
            // with no measure group and no always-visible flag is skipped, while the same
            // dimension with one measure group is listed.
            if (mapped || isVisible) {
                String uniqueName = meta.dimension.getUniqueName(nContext);
                String name = meta.dimension.getName(nContext);
                String caption = meta.dimension.getCaption(locale, nContext);
                List<UxDiscoverHierarchy> hierarchies = discoverHierarchies(nContext, locale, dPerms, meta.dimension);

                discover.add(new UxDiscoverDimension(uniqueName, name, caption, hierarchies));
            }
        }

        return discover;
    }

    private List<UxDiscoverHierarchy> discoverHierarchies(OlapNameContext nContext, Locale locale, IOlapDimensionsPermission dPerms, OlapDimension dimension) {
        List<UxDiscoverHierarchy> discover = new ArrayList<>();

        // The per-dimension permission picks the hierarchies here and is passed on so
        // discoverLevels can get each hierarchy's own permission.
        IOlapDimensionPermission perms = dPerms.getDimensionPermissions(dimension);
        List<OlapHierarchy> hierarchies = dimension.getHierarchies(perms);
        for (int hh = 0; hh < hierarchies.size(); hh++) {
            OlapHierarchy hierarchy = hierarchies.get(hh);

            String uniqueName = hierarchy.getUniqueName(nContext);
            String name = hierarchy.getName(nContext);
            String caption = hierarchy.getCaption(locale, nContext);
            List<UxDiscoverLevel> levels = discoverLevels(nContext, locale, dPerms.getMemberFilter(), perms, hierarchy);
            OlapMember allMember = hierarchy.getAllMember();
            // The default member is looked up through the member filter and may be null;
            // discoverMember then returns null, so the hierarchy record carries a null default
            // member.
            OlapMember defaultMember = hierarchy.getNullableDefaultMember(dPerms.getMemberFilter());

            // The all and default members are both reported as visible plain members.
            UxDiscoverMember allMemberD = discoverMember(nContext, locale, allMember, UxDiscoverMemberType.MEMBER, true);
            UxDiscoverMember defaultMemberD = discoverMember(nContext, locale, defaultMember, UxDiscoverMemberType.MEMBER, true);

            discover.add(new UxDiscoverHierarchy(uniqueName, name, caption, levels, allMemberD, defaultMemberD));
        }

        return discover;
    }

    private List<UxDiscoverLevel> discoverLevels(OlapNameContext nContext, Locale locale, @Nullable OlapMemberFilter memberFilter, IOlapDimensionPermission dPerms, OlapHierarchy hierarchy) {
        List<UxDiscoverLevel> discover = new ArrayList<>();

        IOlapHierarchyPermission permission = dPerms.getHierarchyPermission(hierarchy);
        List<OlapLevel> levels = hierarchy.getLevels(permission);
        for (int ll = 0; ll < levels.size(); ll++) {
            OlapLevel level = levels.get(ll);

            String uniqueName = level.getUniqueName(nContext);
            String name = level.getName(nContext);
            String caption = level.getCaption(locale, nContext);

            List<UxDiscoverLevelProperty> discoverP = new ArrayList<>();
            // Level properties are taken through the member filter, which may be null.
            List<OlapUserDefinedMemberProperty> properties = level.getMemberProperties(memberFilter);
            for (int pp = 0; pp < properties.size(); pp++) {
                OlapUserDefinedMemberProperty property = properties.get(pp);
                String pName = property.getName();
                boolean pAsAttribute = property.isAttribute();

                // The engine's input type is converted by valueOf into the result's property type
                // enum.
                UxDiscoverLevelPropertyType pType = UxDiscoverLevelPropertyType.valueOf(property.getInputType());
                discoverP.add(new UxDiscoverLevelProperty(pName, pAsAttribute, pType));
            }

            boolean all = level.isAll();
            // The level type is converted into the result enum the same way as property types
            // above.
            UxDiscoverLevelType type = UxDiscoverLevelType.valueOf(level.getLevelType());

            discover.add(new UxDiscoverLevel(uniqueName, name, caption, discoverP, all, type));
        }

        return discover;
    }

    private List<UxDiscoverMember> discoverMeasures(OlapNameContext nContext, Locale locale, @Nullable OlapMemberFilter memberFilter, OlapCube cube) {
        List<UxDiscoverMember> discover = new ArrayList<>();

        // Measures come from the cube's measures dimension, filtered, and each is reported as a
        // visible MEASURE.
        List<OlapMeasureMember> measures = cube.getMeasuresDimension().getMeasureMembers(memberFilter);
        for (OlapMeasureMember measure : measures) {
            discover.add(discoverMember(nContext, locale, measure, UxDiscoverMemberType.MEASURE, true));
        }

        return discover;
    }

    private List<UxDiscoverMember> discoverUserMeasures(OlapEngineRequestContext context, OlapNameContext nContext, Locale locale, @Nullable OlapMemberFilter memberFilter, OlapSchema schema, OlapCube cube) {
        List<UxDiscoverMember> discover = new ArrayList<>();

        OlapCalculatedMemberManager cubeCalcMemberManager = cube.getCalcMemberManager();

        OlapEngineSessionContext sessionContext = context.getSessionContext();
        // The calculated-member manager used here is obtained from the session context for this
        // schema and the cube's own manager, not taken from the cube directly.
        IOlapCalculatedMembers calcMemberManager = sessionContext.getCalcMemberManagerForLookup(schema, cubeCalcMemberManager);

        List<OlapUserMeasureMember> measures = calcMemberManager.getUserMeasures(memberFilter);
        for (OlapUserMeasureMember measure : measures) {
            discover.add(discoverMember(nContext, locale, measure, UxDiscoverMemberType.USER_MEASURE, true));
        }

        return discover;
    }

    private List<UxDiscoverMember> discoverCalcMembers(OlapEngineRequestContext context, OlapNameContext nContext, Locale locale, @Nullable OlapMemberFilter memberFilter, OlapSchema schema, OlapCube cube) {
        List<UxDiscoverMember> discover = new ArrayList<>();

        OlapCalculatedMemberManager cubeCalcMemberManager = cube.getCalcMemberManager();

        OlapEngineSessionContext sessionContext = context.getSessionContext();
        // Same lookup as in discoverUserMeasures; it is repeated once per cube in each of the two
        // methods.
        IOlapCalculatedMembers calcMemberManager = sessionContext.getCalcMemberManagerForLookup(schema, cubeCalcMemberManager);

        // Visible calculated members are added first, then invisible ones; both get type
        // CAlCULATED and only the visible flag tells them apart.
        List<OlapMember> members = calcMemberManager.getVisibleCalculatedMembers(memberFilter);
        for (OlapMember member : members) {
            discover.add(discoverMember(nContext, locale, member, UxDiscoverMemberType.CAlCULATED, true));
        }

        List<OlapMember> invisibleMembers = calcMemberManager.getInvisibleCalculatedMembers(memberFilter);
        for (OlapMember member : invisibleMembers) {
            // Invisible members are still listed, with the visible flag set to false.
            discover.add(discoverMember(nContext, locale, member, UxDiscoverMemberType.CAlCULATED, false));
        }

        return discover;
    }

    /**
     * Turns an engine member into a result record, returning null for a null member; names,
     * caption and display folder use the given naming context and locale.
     */
    private @Nullable UxDiscoverMember discoverMember(OlapNameContext nContext, Locale locale, @Nullable OlapMember member, UxDiscoverMemberType type, boolean visible) {
        if (member == null)
            return null;

        String uniqueName = member.getUniqueName(nContext);
        String name = member.getName(nContext);
        String caption = member.getCaption(locale, nContext);
        String displayFolder = member.getDisplayFolder(locale, nContext);
        OlapHierarchy hierarchy = member.getHierarchy();
        // Each member record names its owning hierarchy by unique name, resolved through the same
        // naming context.
        String hierarchyUniqueName = hierarchy.getUniqueName(nContext);

        return new UxDiscoverMember(uniqueName, name, caption, type, visible, displayFolder, hierarchyUniqueName);
    }

}
