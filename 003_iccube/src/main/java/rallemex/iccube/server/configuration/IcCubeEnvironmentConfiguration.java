/*
 * Describes the deployment environment as a name and an optional display colour taken from XML
 * attributes. validate() expands variables in both values in place. getHtmlColor() maps one of
 * sixteen colour names to a hex code and passes any other text through unchanged.
 */
package rallemex.iccube.server.configuration;

import rallemex.common.configuration.CdConfigurationUtils;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "environment")
public class IcCubeEnvironmentConfiguration
{
    /**
     * Static lookup table, filled once when the class loads and shared by every instance. Its keys
     * are lower case, matching the lookup below.
     */
    private static Map<String, String> colors = new HashMap<>();

    static {
        colors.put("white", "#FFFFFF");
        colors.put("silver", "#C0C0C0");
        colors.put("gray", "#808080");
        colors.put("black", "#000000");
        colors.put("red", "#FF0000");
        colors.put("maroon", "#800000");
        colors.put("yellow", "#FFFF00");
        colors.put("olive", "#808000");
        colors.put("lime", "#00FF00");
        colors.put("green", "#008000");
        colors.put("aqua", "#00FFFF");
        colors.put("teal", "#008080");
        colors.put("blue", "#0000FF");
        colors.put("navy", "#000080");
        colors.put("fuchsia", "#FF00FF");
        colors.put("purple", "#800080");
    }

    @XmlAttribute(required = true)
    private String name;
    @XmlAttribute(required = false)
    private String color;

    /**
     * Overwrites the raw values, so getters return substituted text only after this has run.
     * Calling it a second time substitutes again on the already-substituted values.
     */
    public void validate()
    {
        // performs substitution of system vars
        if (name != null) {
            name = CdConfigurationUtils.substVars(name);
        }

        if (color != null) {
            color = CdConfigurationUtils.substVars(color);
        }
    }

    public String getName()
    {
        return name;
    }

    @Nullable
    public String getHtmlColor()
    {
        if (color == null) {
            return null;
        }
        // Lookup is case-insensitive. For example, "Navy" gives "#000080", while "orange" or
        // "#123456" is not a key and comes back exactly as written.
        String htmlColor = colors.get(color.toLowerCase());
        return htmlColor != null ? htmlColor : color;
    }
}
