/*
 * Holds a JAXB-bound type that reads a named MDX statement and the schema it targets from an
 * mdxQuery XML element.
 */
package rallemex.iccube.gwt.server.repository;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

public class MdxQueryRepository {

    // Internal classes
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlRootElement(name = "mdxQuery")
    public static class Query {
        // Members

        @XmlElement(name = "name")
        private String name;

        /**
         * FIELD access lets JAXB fill these private fields directly, so no setters are needed;
         * name is bound but has no getter here.
         */
        @XmlElement(name = "schemaName")
        private String schemaName;

        @XmlElement(name = "mdx")
        private String mdx;

        // Constructors

        protected Query() {
            // JAXB

        }

        // Getters

        public String getSchemaName() {
            return schemaName;
        }

        public String getMdx() {
            return mdx;
        }
    }
}
