/*
 * Converts a fact table's dimension mappings between the server model, which holds a list of link
 * definitions, and the UI model, which wraps the JSON the editor exchanges. Server-to-UI
 * conversion is handed entirely to UxFactsDimensionMappingBuilder. UI-to-server conversion reads
 * the JSON "mappings" array and turns each entry into one link definition. It does this by
 * switching on the entry's link type and calling a matching setup method. Each setup method reads
 * its settings (level names, fact columns or bridge tables) from the entry's "models.<type>"
 * object. The asColumnNames/asColumnRefs helpers turn JSON name arrays into column references with
 * duplicates removed.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;
import rallemex.iccube.builder.datasource.facts.OlapBuilderFactsMappings;
import rallemex.iccube.builder.datasource.facts.OlapBuilderLinkXmlDefinition;
import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewLinksDef;
import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;
import rallemex.iccube.builder.model.impl.OlapBuilderBridgeRef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataViewLinks;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.queries.facts.mappings.UxFactsDimensionMappingBuilder;
import rallemex.iccube.ux.builder.queries.facts.mappings.UxFactsDimensionMappings;
import rallemex.iccube.ux.common.json.UxJsonParserUtils;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.jetbrains.annotations.Nullable;

class UxDimMappingsFieldType extends UxFieldType {

    UxDimMappingsFieldType() {
        super(UxFieldKind.DIM_MAPPINGS);
    }

    @Override
    public Object convertToUiModelValue(UxQueryContext context, @Nullable UxBuilderSchemaLock lock, @Nullable Object parentServerModel, Object serverModel, UxModelProperty property, @Nullable Object serverValue) {
        // The casts expect the parent model to be the schema, the model to be the facts and the
        // value to be its current mappings; any other runtime type fails with ClassCastException.
        // The lock may be null and is passed on unchanged.
        UxFactsDimensionMappingBuilder builder = new UxFactsDimensionMappingBuilder(context, lock, (UxBuilderSchema) parentServerModel, (OlapBuilderFacts) serverModel, (OlapBuilderFactsMappings) serverValue);
        UxFactsDimensionMappings uiValue = builder.build();
        return uiValue;
    }

    @Override
    public Object convertToServerModelValue(UxQueryContext context, UxModelProperty property, @Nullable Object uiValue) {
        // A null UI value gives an empty mappings object rather than null, so the facts never ends
        // up without a mappings container.
        if (uiValue == null) {
            return new OlapBuilderFactsMappings(new ArrayList<>());
        }
        if (uiValue instanceof UxFactsDimensionMappings) {
            List<OlapBuilderLinkXmlDefinition> links = setupLinks((UxFactsDimensionMappings) uiValue);
            return new OlapBuilderFactsMappings(links);
        }
        // Values of any other type are returned as they are, with no conversion.
        return uiValue;
    }

    private List<OlapBuilderLinkXmlDefinition> setupLinks(UxFactsDimensionMappings mappings) {
        Object json = mappings.getJson();
        // A missing "mappings" array gives an empty link list, so the facts keeps no mappings at
        // all.
        List<?> jMappings = UxJsonParserUtils.parseAsArray(json, "mappings");
        if (jMappings == null) {
            return new ArrayList<>();
        }
        List<OlapBuilderLinkXmlDefinition> links = new ArrayList<>();
        for (Object jMapping : jMappings) {
            OlapBuilderLinkXmlDefinition link = setupLink(jMapping);
            if (link != null) {
                links.add(link);
            }
        }
        return links;
    }

    private OlapBuilderLinkXmlDefinition setupLink(Object jMapping) {
        String dimensionId = UxJsonParserUtils.parseAsString(jMapping, "dimensionId");
        String dimensionName = UxJsonParserUtils.parseAsString(jMapping, "dimensionName");
        // The type name is read from the nested path "type.value.value". Enum.valueOf is
        // case-sensitive, throws IllegalArgumentException for an unknown name and
        // NullPointerException when the path is absent.
        String type_ = UxJsonParserUtils.parseAsString(jMapping, "type.value.value");
        OlapBuilderDataViewLinksType type = OlapBuilderDataViewLinksType.valueOf(type_);
        // The same type name picks the settings object, e.g. type LAST_LEVEL reads
        // "models.LAST_LEVEL", so settings saved under other types in the same entry are ignored.
        Map<?, ?> jFields = UxJsonParserUtils.parseAsMap(jMapping, "models." + type_);
        OlapBuilderLinkXmlDefinition definition;
        switch (type) {
            case ON_ERROR:
                definition = setupLinkOnError(dimensionId, dimensionName, jFields);
                break;
            case NOT_SPECIFIED:
                definition = setupLinkNotSpecified(dimensionId, dimensionName, jFields);
                break;
            case NOT_MAPPED:
                definition = setupLinkNotMapped(dimensionId, dimensionName, jFields);
                break;
            case LAST_LEVEL:
                definition = setupLinkLastLevel(dimensionId, dimensionName, jFields);
                break;
            case ALL_LEVELS:
                definition = setupLinkAllLevels(dimensionId, dimensionName, jFields);
                break;
            case INTERMEDIATE_LEVEL:
                definition = setupLinkIntermediateLevel(dimensionId, dimensionName, jFields);
                break;
            case LEVEL_LIST:
                definition = setupLinkLevelList(dimensionId, dimensionName, jFields);
                break;
            case RANGE_FROM_TO:
                definition = setupLinkRangeFromTo(dimensionId, dimensionName, jFields);
                break;
            // Only enum constants with no case above reach here; they fail with
            // FACT_LINKS_TYPE_MISMATCH, naming the dimension and the type.
            default:
                throw new OlapBuilderErrorException(OlapBuilderErrorCode.FACT_LINKS_TYPE_MISMATCH, new Serializable[]{dimensionName, type.name()});
        }
        return definition;
    }

    private OlapBuilderLinkXmlDefinition setupLinkOnError(String dimensionId, String dimensionName, Map<?, ?> jFields) {
        // An ON_ERROR link cannot be saved; the whole conversion stops with an error naming the
        // dimension.
        throw new OlapBuilderErrorException(OlapBuilderErrorCode.FACT_LINKS_TYPE_ON_ERROR, new Serializable[]{dimensionName});
    }

    private OlapBuilderLinkXmlDefinition setupLinkNotSpecified(String dimensionId, String dimensionName, Map<?, ?> jFields) {
        // NOT_SPECIFIED and NOT_MAPPED carry no settings, so jFields is not read.
        return new OlapBuilderLinkXmlDefinition(dimensionId, dimensionName, new OlapBuilderDataViewLinks(OlapBuilderDataViewLinksType.NOT_SPECIFIED));
    }

    private OlapBuilderLinkXmlDefinition setupLinkNotMapped(String dimensionId, String dimensionName, Map<?, ?> jFields) {
        return new OlapBuilderLinkXmlDefinition(dimensionId, dimensionName, new OlapBuilderDataViewLinks(OlapBuilderDataViewLinksType.NOT_MAPPED));
    }

    private OlapBuilderLinkXmlDefinition setupLinkLastLevel(String dimensionId, String dimensionName, Map<?, ?> jFields) {
        // The flag chooses between linking through bridge tables and linking directly to fact
        // columns; the other branch's settings are not read.
        boolean isBridge = UxJsonParserUtils.parseAsBoolean(jFields, "isBridge");
        IOlapBuilderDataViewLinksDef link;
        if (isBridge) {
            List<OlapBuilderBridgeRef> bridge = asBridge(jFields, "bridge");
            link = OlapBuilderDataViewLinks.createFromBridge(OlapBuilderDataViewLinksType.LAST_LEVEL, bridge);
        } else {
            List<String> to = asColumnNames(jFields, "selectedFactsColumns");
            List<OlapBuilderDataColumnRef> toColumns = asColumnRefs(to);
            // No source levels are given (empty list); only the deduplicated fact columns from
            // "selectedFactsColumns" define the link.
            link = OlapBuilderDataViewLinks.createFromColumnsRef(OlapBuilderDataViewLinksType.LAST_LEVEL, new ArrayList<>(), toColumns);
        }
        return new OlapBuilderLinkXmlDefinition(dimensionId, dimensionName, link);
    }

    private OlapBuilderLinkXmlDefinition setupLinkAllLevels(String dimensionId, String dimensionName, Map<?, ?> jFields) {
        boolean isBridge = UxJsonParserUtils.parseAsBoolean(jFields, "isBridge");
        IOlapBuilderDataViewLinksDef link;
        if (isBridge) {
            List<OlapBuilderBridgeRef> bridge = asBridge(jFields, "bridge");
            link = OlapBuilderDataViewLinks.createFromBridge(OlapBuilderDataViewLinksType.ALL_LEVELS, bridge);
        } else {
            List<String> to = asColumnNames(jFields, "selectedFactsColumns");
            List<OlapBuilderDataColumnRef> toColumns = asColumnRefs(to);
            link = OlapBuilderDataViewLinks.createFromColumnsRef(OlapBuilderDataViewLinksType.ALL_LEVELS, new ArrayList<>(), toColumns);
        }
        return new OlapBuilderLinkXmlDefinition(dimensionId, dimensionName, link);
    }

    private OlapBuilderLinkXmlDefinition setupLinkIntermediateLevel(String dimensionId, String dimensionName, Map<?, ?> jFields) {
        // A single level name is wrapped in a list of zero or one element, so a missing level
        // gives an empty list, not null.
        List<String> fromLevelNames = asLevelName(jFields, "level.value.value");
        boolean isBridge = UxJsonParserUtils.parseAsBoolean(jFields, "isBridge");
        IOlapBuilderDataViewLinksDef link;
        if (isBridge) {
            List<OlapBuilderBridgeRef> bridge = asBridge(jFields, "bridge");
            link = OlapBuilderDataViewLinks.createFromBridge(OlapBuilderDataViewLinksType.INTERMEDIATE_LEVEL, fromLevelNames, bridge);
        } else {
            List<String> to = asColumnNames(jFields, "selectedFactsColumns");
            List<OlapBuilderDataColumnRef> toColumns = asColumnRefs(to);
            // Unlike LAST_LEVEL and ALL_LEVELS, the chosen level names are passed as the source
            // side of the link.
            link = OlapBuilderDataViewLinks.createFromLevelNames(OlapBuilderDataViewLinksType.INTERMEDIATE_LEVEL, fromLevelNames, toColumns);
        }
        return new OlapBuilderLinkXmlDefinition(dimensionId, dimensionName, link);
    }

    private OlapBuilderLinkXmlDefinition setupLinkLevelList(String dimensionId, String dimensionName, Map<?, ?> jFields) {
        // Here the level names come from an array, e.g. ["Year","Month"], in the order the UI sent
        // them.
        List<String> fromLevelNames = asLevelNames(jFields, "levels.value.value");
        boolean isBridge = UxJsonParserUtils.parseAsBoolean(jFields, "isBridge");
        IOlapBuilderDataViewLinksDef link;
        if (isBridge) {
            List<OlapBuilderBridgeRef> bridge = asBridge(jFields, "bridge");
            link = OlapBuilderDataViewLinks.createFromBridge(OlapBuilderDataViewLinksType.LEVEL_LIST, fromLevelNames, bridge);
        } else {
            List<String> to = asColumnNames(jFields, "selectedFactsColumns");
            List<OlapBuilderDataColumnRef> toColumns = asColumnRefs(to);
            link = OlapBuilderDataViewLinks.createFromLevelNames(OlapBuilderDataViewLinksType.LEVEL_LIST, fromLevelNames, toColumns);
        }
        return new OlapBuilderLinkXmlDefinition(dimensionId, dimensionName, link);
    }

    private OlapBuilderLinkXmlDefinition setupLinkRangeFromTo(String dimensionId, String dimensionName, Map<?, ?> jFields) {
        // No bridge option exists for ranges; both bounds always come from fact columns.
        List<String> from = asColumnNames(jFields, "selectedFactsColumnsFrom");
        List<String> to = asColumnNames(jFields, "selectedFactsColumnsTo");
        // Both lists are merged into one deduplicated list, from-columns first, e.g. from [A,B]
        // and to [B,C] give refs A, B, C, so a column shared by both lists appears only once.
        List<OlapBuilderDataColumnRef> toColumns = asColumnRefs(from, to);
        OlapBuilderDataViewLinks link = OlapBuilderDataViewLinks.createFromColumnsRef(OlapBuilderDataViewLinksType.RANGE_FROM_TO, new ArrayList<>(), toColumns);
        return new OlapBuilderLinkXmlDefinition(dimensionId, dimensionName, link);
    }

    /**
     * Builds one bridge reference per element of "bridge.bridges", in array order; a missing array
     * gives an empty list. Each element must be a JSON object, otherwise the cast below throws
     * ClassCastException.
     */
    private List<OlapBuilderBridgeRef> asBridge(Map<?, ?> jFields, String name) {
        List<OlapBuilderBridgeRef> refs = new ArrayList<>();
        Map<?, ?> jBridge = UxJsonParserUtils.parseAsMap(jFields, "bridge");
        List<?> jBridgeRefs = UxJsonParserUtils.parseAsArray(jBridge, "bridges");
        if (jBridgeRefs != null) {
            for (Object jBridgeRef : jBridgeRefs) {
                Map<?, ?> bridge = (Map<?, ?>) jBridgeRef;
                String uuid = UxJsonParserUtils.parseAsString(bridge, "uuid");
                // Each of the three column lists is deduplicated on its own, so the same column
                // may appear in several of them.
                List<String> joinFactsColumns = asColumnNames(bridge, "joinFactsColumns");
                List<String> joinBridgeColumns = asColumnNames(bridge, "joinBridgeColumns");
                List<String> keyBridgeColumns = asColumnNames(bridge, "keyBridgeColumns");
                boolean one2one = UxJsonParserUtils.parseAsBoolean(bridge, "one2one");
                // The arguments are passed as key columns first, then fact join columns, then
                // bridge join columns, which is not the order they are read above.
                refs.add(OlapBuilderBridgeRef.createFromUX(uuid, asColumnRefs(keyBridgeColumns), asColumnRefs(joinFactsColumns), asColumnRefs(joinBridgeColumns), one2one));
            }
        }
        return refs;
    }

    private List<String> asLevelName(Map<?, ?> jFields, String name) {
        List<String> names = new ArrayList<>();
        String level = UxJsonParserUtils.parseAsString(jFields, name);
        if (level != null) {
            names.add(level);
        }
        return names;
    }

    /**
     * Never returns null: a missing array becomes an empty list.
     */
    private List<String> asLevelNames(Map<?, ?> jFields, String name) {
        List<String> levels = UxJsonParserUtils.parseAsArrayOfString(jFields, name);
        if (levels == null) {
            return new ArrayList<>();
        }
        return levels;
    }

    /**
     * Never returns null: a missing or null array becomes an empty list that callers can iterate
     * without a check.
     */
    private List<String> asColumnNames(Map<?, ?> jFields, String name) {
        List<String> names = UxJsonParserUtils.parseAsArrayOfString(jFields, name);
        if (names == null) {
            return new ArrayList<>();
        }
        return names;
    }

    /**
     * Keeps the first occurrence of each name in input order, e.g. [X,Y,X] gives refs X,Y. The
     * TreeSet only tracks names already seen. A null name makes TreeSet throw
     * NullPointerException.
     */
    private List<OlapBuilderDataColumnRef> asColumnRefs(List<String> names) {
        TreeSet<String> uniqueNames = new TreeSet<>();
        List<OlapBuilderDataColumnRef> refs = new ArrayList<>();
        if (names != null) {
            for (String name : names) {
                if (!uniqueNames.contains(name)) {
                    refs.add(new OlapBuilderDataColumnRef(name));
                    uniqueNames.add(name);
                }
            }
        }
        return refs;
    }

    /**
     * One shared set spans both lists, so a name seen in "from" is skipped when it appears again
     * in "to".
     */
    private List<OlapBuilderDataColumnRef> asColumnRefs(List<String> from, List<String> to) {
        TreeSet<String> uniqueNames = new TreeSet<>();
        List<OlapBuilderDataColumnRef> refs = new ArrayList<>();
        if (from != null) {
            for (String name : from) {
                if (!uniqueNames.contains(name)) {
                    refs.add(new OlapBuilderDataColumnRef(name));
                    uniqueNames.add(name);
                }
            }
        }
        if (to != null) {
            for (String name : to) {
                if (!uniqueNames.contains(name)) {
                    refs.add(new OlapBuilderDataColumnRef(name));
                    uniqueNames.add(name);
                }
            }
        }
        return refs;
    }

}
