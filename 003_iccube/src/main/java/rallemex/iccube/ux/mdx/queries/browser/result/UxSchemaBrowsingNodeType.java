/*
 * Enumerates the kinds of schema-browser nodes and maps each GWT tree-model node type to the
 * constant with the same name.
 */
package rallemex.iccube.ux.mdx.queries.browser.result;

import rallemex.iccube.gwt.shared.portlets.schemabrowser.model.GwtSchemaBrowserTreeNodeModel;
import rallemex.iccube.ux.UxSerializable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public enum UxSchemaBrowsingNodeType implements UxSerializable {
    Empty_Schema,
    Schema, Cube, PerspectiveOnCube, CubeWithDefaultPerspective,
    Dimension, MeasureDimension, Hierarchy,
    Levels, Level, AllLevel, Property,
    Member, CalcMember, CalcMeasure, DefaultMember, AllMember, AllDefaultMember,
    Measure, MeasureGroup, DefaultMeasure,
    More,
    MeasureFolder;

    /**
     * Filled once in the static initializer. If a GWT node type name has no matching constant
     * here, valueOf throws IllegalArgumentException and class initialization fails.
     */
    private static final Map<GwtSchemaBrowserTreeNodeModel.NodeType, UxSchemaBrowsingNodeType> maps = new HashMap<>();

    static {
        Arrays.stream(GwtSchemaBrowserTreeNodeModel.NodeType.values())
                .forEach(type -> maps.put(type, UxSchemaBrowsingNodeType.valueOf(type.name())));
    }

    public static UxSchemaBrowsingNodeType valueOf(GwtSchemaBrowserTreeNodeModel.NodeType type) {
        // The lambda runs only for an unmapped type, and it always throws, so no entry is ever
        // added after initialization.
        return maps.computeIfAbsent(type, t -> {
            throw new RuntimeException("Missing type : " + type.name());
        });
    }
}
