package rallemex.iccube.builder.model.impl.dimension;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderBaseHierarchy;
import rallemex.iccube.builder.type.MembersBehavior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dimension read from no table: one hierarchy per name, each with a single default member; its
 * other members are the calculated members the script adds (statistics, utilities...).
 */
@XmlRootElement(name = "statisticalDimension")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderStatisticalDimension extends OlapBuilderBaseDimension<OlapBuilderBaseHierarchy> {

    public static final CdProperty DEFAULT_MEMBER_NAME = new CdReadWriteProperty(OlapBuilderStatisticalDimension.class, "defaultMemberName", CdProperty.Access.FIELD);
    public static final CdProperty FOLDER_NAME = new CdReadWriteProperty(OlapBuilderStatisticalDimension.class, "folderName", CdProperty.Access.FIELD);
    public static final CdProperty MEMBERS_BEHAVIOR = new CdReadWriteProperty(OlapBuilderStatisticalDimension.class, "membersBehavior", CdProperty.Access.FIELD);
    public static final CdProperty HIERARCHY_NAMES = new CdReadWriteProperty(OlapBuilderStatisticalDimension.class, "hierarchyNames", CdProperty.Access.FIELD);

    @XmlElement(name = "defaultMemberName")
    private String defaultMemberName;

    @XmlElement(name = "folderName")
    private String folderName;

    @XmlElement(name = "membersBehavior")
    private MembersBehavior membersBehavior;

    @XmlElement(name = "hierarchyName")
    private List<String> hierarchyNames = new ArrayList<>();

    public OlapBuilderStatisticalDimension() {
    }

    public OlapBuilderStatisticalDimension(String name, String defaultMemberName, String[] hierarchyNames) {
        super(name);
        this.defaultMemberName = defaultMemberName;
        this.hierarchyNames.addAll(Arrays.asList(hierarchyNames));
    }

    public String getDefaultMemberName() {
        return defaultMemberName;
    }

    public String getFolderName() {
        return folderName;
    }

    public MembersBehavior getMembersBehavior() {
        return membersBehavior != null ? membersBehavior : MembersBehavior.DEFAULT;
    }

    public List<String> getHierarchyNames() {
        return new ArrayList<>(hierarchyNames);
    }
}
