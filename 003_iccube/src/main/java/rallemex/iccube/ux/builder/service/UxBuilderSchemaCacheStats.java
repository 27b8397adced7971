/*
 * Carries cache statistics as an ordered list of name/value properties, such as the definition
 * count followed by the numbered, case-insensitively sorted schema names.
 */
package rallemex.iccube.ux.builder.service;

import java.util.List;

public class UxBuilderSchemaCacheStats
{
    private final List<Prop> props;

    public UxBuilderSchemaCacheStats(List<Prop> props) {
        this.props = props;
    }

    public List<Prop> getProps() {
        return props;
    }

    public static class Prop
    {
        public final String name;
        public final String value;

        public Prop(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
