package rallemex.iccube.builder.model.impl;

import rallemex.iccube.builder.model.def.IOlapBuilderCalcMemberDef;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * A calculated measure of a cube (older definitions; newer ones put them in the schema script).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderCalcMember implements IOlapBuilderCalcMemberDef {

    @XmlAttribute(name = "name")
    private String name;

    @XmlElement(name = "expression")
    private String expression;

    protected OlapBuilderCalcMember() {
    }

    public OlapBuilderCalcMember(String name, String expression) {
        this.name = name;
        this.expression = expression;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getExpression() {
        return expression;
    }
}
