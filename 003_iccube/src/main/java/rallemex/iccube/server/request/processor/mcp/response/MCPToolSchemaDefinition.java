/*
 * Builds the JSON description of a schema returned to an MCP client: a fixed reading guide, the
 * dimensions with their hierarchies, levels and a capped sample of members, and the cubes with
 * their measure groups, linked dimensions and calculated measures. create walks the schema through
 * the permission objects taken from the request context, so only entities those permissions expose
 * are listed and names follow the permission-aware naming context. Calculated measures are traced
 * through their formulas, across other calculated measures, down to the base measures they use.
 * The records' component names become the JSON keys, in the snake_case that the reading guide
 * refers to.
 */
package rallemex.iccube.server.request.processor.mcp.response;

import com.google.gson.Gson;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.id.OlapEntityIdentifier;
import rallemex.iccube.olap.entity.id.OlapEntityIdentifierNamePart;
import rallemex.iccube.olap.entity.level.OlapLevel;
import rallemex.iccube.olap.entity.member.OlapCalculatedMember;
import rallemex.iccube.olap.entity.member.OlapMeasureMember;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;
import rallemex.iccube.olap.eval.id.OlapIdentifierInstr;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.server.request.processor.mcp.MCPToolResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class MCPToolSchemaDefinition implements MCPToolResponse {
    /**
     * Built once and unmodifiable; the same guide goes out as ai_context in every payload.
     */
    private static final Map<String, Object> READING_GUIDE = readingGuide();
    /**
     * Upper bound on members listed per level; members() fetches one extra member to find out
     * whether the list is cut.
     */
    private static final int MAX_LISTED_MEMBERS = 10;

    private final String name;
    private final List<Dimension> dimensions;
    private final List<Cube> cubes;

    /**
     * Used when the schema is null: the payload still carries the guide and the name, with empty
     * dimension and cube lists.
     */
    private MCPToolSchemaDefinition(String name) {
        this.name = name;
        this.dimensions = Collections.emptyList();
        this.cubes = Collections.emptyList();
    }

    private MCPToolSchemaDefinition(String name, List<Dimension> dimensions, List<Cube> cubes) {
        this.name = name;
        this.dimensions = dimensions;
        this.cubes = cubes;
    }

    @Override
    public String jsonPayload() {
        // A LinkedHashMap keeps the key order ai_context, name, dimensions, cubes in the JSON.
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("ai_context", READING_GUIDE);
        payload.put("name", name);
        payload.put("dimensions", dimensions);
        payload.put("cubes", cubes);

        return new Gson().toJson(payload);
    }

    private static Map<String, Object> readingGuide() {
        // Insertion order is kept so the aggregation notes appear in this order in the guide.
        Map<String, String> aggregations = new LinkedHashMap<>();
        aggregations.put("COUNT", "row count");
        aggregations.put("AVG_LEAVES", "average over leaf members");
        aggregations.put("VECTOR", "array of values, used by formulas, not displayed directly");

        Map<String, Object> guide = new LinkedHashMap<>();
        guide.put("schema_kind", "icCube multidimensional OLAP schema (query language: MDX)");
        guide.put("dimensions", "Defined once and shared by all cubes. A dimension, except stats dimensions, only exists for a cube if it appears in at least one of the cube's measure groups.");
        guide.put("measure_groups", "Each measure belongs to exactly one measure group. 'linked_dimensions' is the COMPLETE list of dimensions that can slice/filter its measures. Using any other dimension, except stats dimension, on a measure has no effect: the measure returns the same (unfiltered) value for every member.");
        guide.put("calculated_measures", "MDX formulas. They can be sliced by the dimensions linked to the base measures they reference ('depends_on_measures').");
        guide.put("mdx_unique_name", "Use verbatim in MDX. Measures are always referenced as [Measures].[name] regardless of cube.");
        guide.put("members", "If 'is_complete' is false, only the first members are listed ('member_count' gives the total); query the level to get all members.");
        guide.put("special aggregations", Collections.unmodifiableMap(aggregations));
        return Collections.unmodifiableMap(guide);
    }

    public static MCPToolSchemaDefinition create(OlapEngineRequestContext context, String name, @Nullable OlapSchema schema) {
        if (schema == null) {
            return new MCPToolSchemaDefinition(name);
        }

        var perms = context.getSchemasPermissions().getSchemaPermissions(context, schema, true);

        // The null argument asks for schema-wide dimension permissions, used for the shared
        // dimension list; each cube gets its own permissions further down.
        var dimensionsPerms = perms.getDimensionsPermissions(null);
        var namingContext = dimensionsPerms.getNamingContext(context.getNameContext());

        List<Dimension> dimensions = new ArrayList<>();
        for (var dimension : schema.getDimensions(dimensionsPerms)) {
            List<Hierarchy> hierarchies = new ArrayList<>();

            var dimensionPerms = dimensionsPerms.getDimensionPermissions(dimension);
            for (var hierarchy : dimension.getHierarchies(dimensionPerms)) {
                var hierarchyPerms = dimensionPerms.getHierarchyPermission(hierarchy);

                List<Level> levels = new ArrayList<>();
                for (var level : hierarchy.getLevels(hierarchyPerms)) {
                    var levelName = level.getName(namingContext);
                    var levelMdx = level.getUniqueName(namingContext);

                    levels.add(new Level(
                            levelName,
                            level.getDepth(),
                            levelMdx,
                            level.isAll() ? Boolean.TRUE : null, // null values are left out of the JSON
                            members(level, dimensionsPerms.getMemberFilter(), namingContext)));
                }

                hierarchies.add(new Hierarchy(
                        hierarchy.getName(namingContext),
                        hierarchy.getUniqueName(namingContext),
                        levels));
            }

            dimensions.add(new Dimension(
                    dimension.getName(namingContext),
                    dimension.getUniqueName(namingContext),
                    dimension.isFactIndexing() ? null : Boolean.TRUE,
                    hierarchies));
        }

        List<Cube> cubes = new ArrayList<>();
        for (var cube : schema.getCubes(perms)) {
            List<MeasureGroup> measureGroups = new ArrayList<>();

            // Cube and dimension permissions are taken per cube, and names inside the cube use
            // that cube's naming context rather than the schema-wide one.
            var cPerms = perms.getCubePermissions(cube);
            var dPerms = perms.getDimensionsPermissions(cube);
            var cubeNamingContext = dPerms.getNamingContext(context.getNameContext());
            var cubeDimensions = cube.getDimensions(dPerms);
            // what is the relevant dimension in the context of the cube, among all the linked dimensions found within all the measure groups
            Set<OlapDimension> linkedCubeDimensions = new HashSet<>();
            // base measures, they can be used by calculated measures
            Map<String, String> baseMeasures = new HashMap<>();
            var measureGroupNames = cube.getMeasureGroupNames(cPerms);
            for (var measureGroupName : measureGroupNames) {
                // dimensions linked to this measure group
                List<String> linkedDimensions = new ArrayList<>();
                List<Measure> measures = new ArrayList<>();

                var fm = cube.getFactManager(measureGroupName);
                for (var dimension : cubeDimensions) {
                    // A dimension is linked to the group only when the group's fact manager
                    // contains it, which is what the guide calls the complete list of
                    // linked_dimensions.
                    if (fm.containsDimension(dimension)) {
                        linkedDimensions.add(dimension.getName(cubeNamingContext));
                        linkedCubeDimensions.add(dimension);
                    }
                }

                // [Measures].[measure-name]
                for (OlapMeasureMember measure : cube.getMeasuresMembers(perms, measureGroupName)) {
                    var measureName = measure.getName(cubeNamingContext);
                    var measureMdx = measure.getUniqueName(cubeNamingContext);

                    measures.add(new Measure(measureName, measureMdx, measure.getHierarchyAggregationType().name()));

                    // Keyed by the lowercased default name so formula references can be matched
                    // without regard to case; for example, [Measures].[Sales] is stored under
                    // "sales" with its unique name as the value.
                    baseMeasures.put(measure.getName(OlapNameContext.DEFAULT_VALUES).toLowerCase(), measureMdx);
                }

                measureGroups.add(new MeasureGroup(measureGroupName, linkedDimensions, measures));
            }

            // cube dimensions (linked dimensions, within all measure groups' context)
            List<String> cubeDimensionNames = new ArrayList<>();
            // Iterates cubeDimensions rather than the set, so the cube's dimension order is kept
            // while only dimensions linked in some group are listed.
            for (var dimension : cubeDimensions) {
                if (linkedCubeDimensions.contains(dimension)) {
                    cubeDimensionNames.add(dimension.getName(cubeNamingContext));
                }
            }

            // all calculated measures, visible and invisible, by lowercase name
            var calcMemberManager = cube.getCalcMemberManager();
            // Invisible calculated measures are included only in this lookup map, so a dependency
            // that passes through a hidden measure still reaches its base measures; only visible
            // ones are listed.
            Map<String, OlapCalculatedMember> allCalcMeasures = new HashMap<>();
            var visibleCalcMembers = calcMemberManager.getVisibleCalculatedMembers(dPerms.getMemberFilter());
            for (var calcMember : visibleCalcMembers) {
                addCalcMeasure(allCalcMeasures, calcMember);
            }
            for (var calcMember : calcMemberManager.getInvisibleCalculatedMembers(dPerms.getMemberFilter())) {
                addCalcMeasure(allCalcMeasures, calcMember);
            }

            List<CalcMeasure> calcMeasures = new ArrayList<>();
            for (var calcMember : visibleCalcMembers) {
                // Calculated members that are not measures are skipped here, as they are in
                // addCalcMeasure.
                if (!(calcMember instanceof OlapCalculatedMember calcMeasure) || !calcMeasure.isMeasure()) {
                    continue;
                }

                Set<String> dependsOn = new LinkedHashSet<>();
                // A new visited set for each listed measure lets shared dependencies be traced
                // again for every measure, and the LinkedHashSet drops duplicates while keeping
                // the order in which they were first found.
                collectBaseMeasures(calcMeasure, baseMeasures, allCalcMeasures, new HashSet<>(), dependsOn);

                String desc = calcMeasure.getDescription(context.getLocale());
                calcMeasures.add(new CalcMeasure(
                        calcMeasure.getName(cubeNamingContext),
                        calcMeasure.getUniqueName(cubeNamingContext),
                        new ArrayList<>(dependsOn),
                        desc == null || desc.isBlank() ? null : desc));
            }

            cubes.add(new Cube(
                    cube.getName(cubeNamingContext),
                    cube.getUniqueName(cubeNamingContext),
                    cubeDimensionNames,
                    measureGroups,
                    calcMeasures));
        }

        return new MCPToolSchemaDefinition(name, dimensions, cubes);
    }

    /**
     * Fetches at most eleven members instead of counting them all, and asks for the full count
     * only when the list is cut. For example, a level of 25 members fetches 11, so the list is
     * incomplete, member_count is 25 and the first 10 are kept; a level of 10 members is complete
     * with no count.
     */
    private static Members members(OlapLevel level, @Nullable OlapMemberFilter filter, OlapNameContext namingContext) {
        List<String> head = new ArrayList<>();
        level.getMembers(filter)
                .head(MAX_LISTED_MEMBERS + 1)
                .forEach(m -> head.add(m.getUserFriendlyUniqueName(namingContext)));
        if (head.size() <= MAX_LISTED_MEMBERS) {
            return new Members(true, null, head);
        }

        return new Members(false, level.getMemberCount(filter), head.subList(0, MAX_LISTED_MEMBERS));
    }

    /**
     * Keys are the lowercased default names, so a later member with the same name replaces an
     * earlier one.
     */
    private static void addCalcMeasure(Map<String, OlapCalculatedMember> calcMeasures, OlapMember calcMember) {
        if (calcMember instanceof OlapCalculatedMember calcMeasure && calcMeasure.isMeasure()) {
            calcMeasures.put(calcMeasure.getName(OlapNameContext.DEFAULT_VALUES).toLowerCase(), calcMeasure);
        }
    }

    /**
     * Recursively adds to dependsOn the unique names of the base measures reached from the
     * formula. The visited set stops cycles and repeated walks: if A references B and B references
     * A, each is walked once. For example, Margin = [Measures].[Sales] - [Measures].[Cost] gives
     * Sales and Cost, and a measure using [Margin] and [Sales] also gives Sales and Cost, with
     * Sales listed once.
     */
    private static void collectBaseMeasures(OlapCalculatedMember calcMeasure,
                                            Map<String, String> baseMeasures,
                                            Map<String, OlapCalculatedMember> calcMeasures,
                                            Set<OlapCalculatedMember> visited,
                                            Set<String> dependsOn) {
        if (!visited.add(calcMeasure)) {
            return;
        }

        // measure references in the formula, following referenced calculated measures
        calcMeasure.getFormula().accept(instr -> {
            if (instr instanceof OlapIdentifierInstr idInstr) {
                String measureName = measureName(idInstr.getId());
                if (measureName != null) {
                    // A base measure is looked up before a calculated one, so a name found in both
                    // maps resolves to the base measure.
                    String baseMeasure = baseMeasures.get(measureName);
                    if (baseMeasure != null) {
                        dependsOn.add(baseMeasure);
                    } else {
                        OlapCalculatedMember referenced = calcMeasures.get(measureName);
                        if (referenced != null) {
                            collectBaseMeasures(referenced, baseMeasures, calcMeasures, visited, dependsOn);
                        }
                    }
                }
            }

            return true;
        });
    }

    /**
     * @return lowercase measure name, or null if the identifier is not a measure reference
     */
    @Nullable
    private static String measureName(OlapEntityIdentifier id) {
        if (id.getPartCount() != 2
                || !(id.getFirstPart() instanceof OlapEntityIdentifierNamePart)
                || !(id.getLastPart() instanceof OlapEntityIdentifierNamePart)) {
            return null;
        }

        // The dimension part is compared without regard to case; for example, [Measures].[Sales]
        // gives "sales", while [Time].[Year] or a three-part identifier gives null.
        if (!"measures".equalsIgnoreCase(id.getFirstPartAsName())) {
            return null;
        }

        return id.getLastPartAsName().toLowerCase();
    }

    private record Dimension(
            String dimension_name,
            String dimension_mdx,
            @Nullable Boolean is_stats,
            List<Hierarchy> hierarchies) {
    }

    private record Hierarchy(
            String hierarchy_name,
            String hierarchy_mdx,
            List<Level> levels) {
    }

    private record Level(
            String level_name,
            int level_depth,
            String level_mdx,
            @Nullable Boolean is_all_level,
            Members members) {
    }

    /**
     * member_count is null when is_complete is true, since the list then holds every member.
     */
    private record Members(
            boolean is_complete,
            @Nullable Integer member_count,
            List<String> list) {
    }

    private record Cube(
            String cube_name,
            String cube_mdx,
            List<String> cube_linked_dimensions,
            List<MeasureGroup> measure_groups,
            List<CalcMeasure> calculated_measures) {
    }

    /**
     * measure_group_id holds the measure group name as cube.getMeasureGroupNames returns it.
     */
    private record MeasureGroup(
            String measure_group_id,
            List<String> linked_dimensions,
            List<Measure> measures) {
    }

    private record Measure(
            String measure_name,
            String measure_mdx,
            String aggregation) {
    }

    private record CalcMeasure(
            String measure_name,
            String measure_mdx,
            List<String> depends_on_measures,
            @Nullable String description) {
    }
}
