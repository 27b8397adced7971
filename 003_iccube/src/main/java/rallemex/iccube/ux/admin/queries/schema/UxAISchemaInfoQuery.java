/*
 * Builds a sorted name listing for one authorized schema: the measures and the linked hierarchies
 * or levels of each measure group, shaped for an AI-oriented schema summary. Cubes are walked by
 * name, then each cube's measure groups by name, optionally narrowed to a single group. For each
 * group, the measures come from the cube and the linked dimensions come from the schema's builder
 * definition via getLinks, all filtered through the caller's permissions. The format decides
 * whether each group becomes a Table (measures, then hierarchy or level names) or a Facts entry
 * holding the two lists separately. The query runs under a READ schema lock.
 */
package rallemex.iccube.ux.admin.queries.schema;

import com.google.gson.Gson;

import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;
import rallemex.iccube.builder.datasource.facts.OlapBuilderLinkXmlDefinition;
import rallemex.iccube.builder.model.def.IOlapBuilderBaseFactsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderSchemaDef;
import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.naming.OlapDefaultNamesContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;
import rallemex.iccube.olap.entity.level.OlapLevel;
import rallemex.iccube.olap.entity.member.OlapMeasureMember;
import rallemex.iccube.olap.entity.permissions.IOlapCubePermission;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionPermission;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionsPermission;
import rallemex.iccube.olap.entity.permissions.IOlapHierarchyPermission;
import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.logging.log4j.util.Strings;
import org.jetbrains.annotations.Nullable;

public class UxAISchemaInfoQuery extends UxAbstractSchemaQuery {

    private final String schemaName;
    private final UxAISchemaInfoFormat format;
    private final UxAISchemaInfoGranularity granularity;
    /**
     * Measure-group filter. Null keeps every group; otherwise only the group whose name matches
     * exactly, case included, is kept.
     */
    private final @Nullable String facts;

    protected UxAISchemaInfoQuery(final UxQueryMeta meta, final OlapRequestId requestId, final String schemaName, final @Nullable UxAISchemaInfoFormat format, final @Nullable UxAISchemaInfoGranularity granularity, final @Nullable String facts) {
        super(meta, requestId, null);
        this.schemaName = schemaName;
        // Defaults apply when the request omits these values, MDX format and HIERARCHY
        // granularity, so these fields are never null.
        this.format = Objects.requireNonNullElse(format, UxAISchemaInfoFormat.MDX);
        this.granularity = Objects.requireNonNullElse(granularity, UxAISchemaInfoGranularity.HIERARCHY);
        this.facts = facts;
    }

    @Override
    public @Nullable String getSchemaName() {
        return schemaName;
    }

    /**
     * The query only reads the schema, so READ is requested; the same mode is passed to
     * getAuthorizedSchema below.
     */
    @Override
    public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
        return IcCubeSchemaAccessLockMode.READ;
    }

    @Override
    protected UxReply executeQuery(final UxQueryContext queryContext) {
        OlapEngineRequestContext eContext = queryContext.getOlapEngineRequestContext();
        OlapEngineComponent engine = eContext.getOlapEngineComponent();
        OlapSchema schema = engine.getAuthorizedSchema(eContext, IcCubeSchemaAccessLockMode.READ, schemaName);
        // When the schema is null, an empty payload with both lists null is returned rather than
        // an error.
        if (schema == null) {
            return UxReply.success(new UxAISchemaInfoReplyPayload());
        }

        List<UxAISchemaInfoReplyPayload.Table> tablesInfo = new ArrayList<>();
        List<UxAISchemaInfoReplyPayload.Facts> factsInfo = new ArrayList<>();

        IOlapBuilderSchemaDef schemaDef = schema.getDefinitionFactory().getSchemaDefinition();
        IOlapSchemaPermission schemaPerms = eContext.getSchemaPermissions(schema);
        // Only cubes exposed by the schema permissions are listed; copying them into a new
        // ArrayList allows sorting without touching the returned collection.
        List<OlapCube> sortedCubes = new ArrayList<>(schema.getCubes(schemaPerms));
        sortedCubes.sort(Comparator.comparing(OlapCube::getNameX));
        for (OlapCube cube : sortedCubes) {
            IOlapDimensionsPermission dimensionsPermissions = schemaPerms.getDimensionsPermissions(cube);
            // Dimensions visible through this cube's permissions are keyed by name so that builder
            // link definitions can be matched to them. Collectors.toMap throws
            // IllegalStateException if two visible dimensions share a name.
            Map<String, OlapDimension> dimensions = schema.getDimensions(dimensionsPermissions)
                    .stream()
                    .collect(Collectors.toMap(OlapDimension::getNameX, Function.identity()));

            IOlapCubePermission cubePerms = schemaPerms.getCubePermissions(cube);
            List<String> sortedFacts = new ArrayList<>(cube.getMeasureGroupNames(cubePerms));
            // String::compareTo orders by UTF-16 code units, so uppercase sorts first: "Sales"
            // precedes "budget".
            sortedFacts.sort(String::compareTo);
            for (int ff = 0; ff < sortedFacts.size(); ff++) {
                // This local shadows the facts field; the filter is reached as this.facts.
                String facts = sortedFacts.get(ff);
                if (this.facts == null || this.facts.equals(facts)) {
                    List<OlapMeasureMember> measures = cube.getMeasuresMembers(schemaPerms, facts);

                    List<String> measureNames = new ArrayList<>();
                    Set<String> measureDisplayFoldersS = new HashSet<>();
                    // Display folders go through a HashSet, so a folder shared by several measures
                    // appears once. Null folders are dropped, and the sorted folder list feeds
                    // only the debug output below.
                    for (OlapMeasureMember measure : measures) {
                        measureNames.add(measure.getNameX());
                        String folder = measure.getDisplayFolder(Locale.ENGLISH, OlapDefaultNamesContext.DEFAULT_VALUES);
                        if (folder != null) {
                            measureDisplayFoldersS.add(folder);
                        }
                    }
                    List<String> measureDisplayFolders = new ArrayList<>(measureDisplayFoldersS);
                    measureNames.sort(String::compareTo);
                    measureDisplayFolders.sort(String::compareTo);

                    List<String> dimensionNames = new ArrayList<>();
                    List<String> hierarchyNames = new ArrayList<>();
                    List<String> levelNames = new ArrayList<>();
                    {
                        // Links come from the builder definition, not the runtime cube. Only links
                        // whose type is one of the six kept by getLinks count.
                        List<OlapBuilderLinkXmlDefinition> links = getLinks(schemaDef, cube.getNameX(), facts);
                        for (OlapBuilderLinkXmlDefinition link : links) {
                            String id = link.getDimensionId();
                            IOlapBuilderDimensionDef dimensionDef = schema.getDimensionDefinition(id);
                            // The link's dimension id is resolved to its definition name and
                            // looked up among the visible dimensions. A dimension the caller
                            // cannot see is absent from the map and is skipped along with all its
                            // hierarchies.
                            OlapDimension dimension = dimensions.get(dimensionDef.getName());
                            if (dimension != null) {
                                // Names are added per link, so two links to the same dimension add
                                // its dimension, hierarchy and level names twice.
                                dimensionNames.add(dimension.getNameX());

                                IOlapDimensionPermission dimensionPermissions = dimensionsPermissions.getDimensionPermissions(dimension);
                                List<OlapHierarchy> hierarchies = dimension.getHierarchies(dimensionPermissions);
                                for (OlapHierarchy hierarchy : hierarchies) {
                                    hierarchyNames.add(hierarchy.getNameX());

                                    IOlapHierarchyPermission hierarchyPermission = dimensionPermissions.getHierarchyPermission(hierarchy);
                                    List<OlapLevel> levels = hierarchy.getLevels(hierarchyPermission);
                                    for (OlapLevel level : levels) {
                                        // The All level is left out, so a hierarchy Year > Month
                                        // that has an All level contributes just Year and Month.
                                        if (level.isAll()) {
                                            continue;
                                        }
                                        levelNames.add(level.getNameX());
                                    }
                                }
                            }
                        }

                        // Each list is sorted on its own, so level names are no longer grouped by
                        // hierarchy: Year, Month, Region come out as Month, Region, Year.
                        dimensionNames.sort(String::compareTo);
                        hierarchyNames.sort(String::compareTo);
                        levelNames.sort(String::compareTo);
                    }

                    // ff is the index in the sorted, unfiltered group list, so with a filter the
                    // logged index can be above zero.
                    OlapLoggers.REQUEST.debug("[ai] --------- facts : " + ff + " " + facts + " --------------------------------------- ");
                    OlapLoggers.REQUEST.debug("[ai]        measures : " + measures.size() + " " + Strings.join(measureNames, ','));
                    OlapLoggers.REQUEST.debug("[ai] display-folders : " + measureDisplayFolders.size() + " " + Strings.join(measureDisplayFolders, ','));
                    OlapLoggers.REQUEST.debug("[ai]      dimensions : " + dimensionNames.size() + " " + Strings.join(dimensionNames, ','));
                    OlapLoggers.REQUEST.debug("[ai]     hierarchies : " + hierarchyNames.size() + " " + Strings.join(hierarchyNames, ','));
                    OlapLoggers.REQUEST.debug("[ai]          levels : " + levelNames.size() + " " + Strings.join(levelNames, ','));

                    // For SQL, measures [Amount, Count] and hierarchies [Country, Year] give
                    // columns [Amount, Count, Country, Year]. Measures stay ahead and are not
                    // merged into one sort.
                    if (format == UxAISchemaInfoFormat.SQL) {
                        List<String> columns = new ArrayList<>(measureNames);
                        if (granularity == UxAISchemaInfoGranularity.HIERARCHY) {
                            columns.addAll(hierarchyNames);
                        } else if (granularity == UxAISchemaInfoGranularity.LEVEL) {
                            columns.addAll(levelNames);
                        }
                        // The table is named after the measure group only, so the same group name
                        // in two cubes yields two tables with the same name.
                        tablesInfo.add(new UxAISchemaInfoReplyPayload.Table(facts, columns));
                    } else if (format == UxAISchemaInfoFormat.MDX) {
                        if (granularity == UxAISchemaInfoGranularity.HIERARCHY) {
                            factsInfo.add(new UxAISchemaInfoReplyPayload.Facts(facts, measureNames, hierarchyNames));
                        } else if (granularity == UxAISchemaInfoGranularity.LEVEL) {
                            // With LEVEL granularity, level names fill the Facts record's
                            // hierarchies component.
                            factsInfo.add(new UxAISchemaInfoReplyPayload.Facts(facts, measureNames, levelNames));
                        }
                    }
                }
            }
        }

        // Both lists are logged; for a given format, one of them stays empty.
        OlapLoggers.REQUEST.debug("[ai] tables : " + new Gson().toJson(tablesInfo));
        OlapLoggers.REQUEST.debug("[ai] facts  : " + new Gson().toJson(factsInfo));

        {
            // format is never null after the constructor, so the switch picks ofTables for SQL or
            // ofFacts for MDX, leaving the other list null in the payload.
            switch (format) {
                case SQL:
                    return UxReply.success(UxAISchemaInfoReplyPayload.ofTables(tablesInfo));
                case MDX:
                    return UxReply.success(UxAISchemaInfoReplyPayload.ofFacts(factsInfo));
                default:
                    return UxReply.success(new UxAISchemaInfoReplyPayload());
            }
        }
    }

    /**
     * Returns the dimension links of one measure group from the builder schema definition,
     * matching the cube by exact name and taking the first match.
     */
    private List<OlapBuilderLinkXmlDefinition> getLinks(final IOlapBuilderSchemaDef schemaDef, final String cube, final String facts) {
        IOlapBuilderCubeDef cubeDef = schemaDef.getCubes().stream().filter(def -> def.getName().equals(cube)).findFirst().orElse(null);
        if (cubeDef != null) {
            IOlapBuilderBaseFactsDef factsDef = cubeDef.getFacts(facts);
            // Only facts definitions of type OlapBuilderFacts supply links here; any other kind,
            // or a null facts definition, falls through to the empty list.
            if (factsDef instanceof OlapBuilderFacts<?> factsB) {
                return factsB.getLinks().stream()
                        .filter(link -> {
                            OlapBuilderDataViewLinksType type = link.getLink().getType();
                            // Six link types are kept; a link of any other type is dropped, so its
                            // dimension never reaches the name lists.
                            return (
                                    type == OlapBuilderDataViewLinksType.LAST_LEVEL ||
                                            type == OlapBuilderDataViewLinksType.ALL_LEVELS ||
                                            type == OlapBuilderDataViewLinksType.INTERMEDIATE_LEVEL ||
                                            type == OlapBuilderDataViewLinksType.LEVEL_LIST ||
                                            type == OlapBuilderDataViewLinksType.RANGE_FROM_TO ||
                                            type == OlapBuilderDataViewLinksType.MANY_TO_MANY
                            );
                        })
                        .toList();
            }
        }
        // For an unknown cube or a non-OlapBuilderFacts definition there are no links, so the
        // group reports measures only.
        return Collections.emptyList();
    }

}
