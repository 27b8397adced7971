package rallemex.iccube.configuration.component;

import rallemex.iccube.configuration.component.properties.OlapProperties;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import org.jetbrains.annotations.Nullable;

/**
 * The "olapEngineComponentConfiguration" element of icCube.xml: the engine properties, the MDX
 * evaluation, the backup and the Java MDX settings (each one optional, with defaults).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapEngineComponentConfiguration {

    @XmlElement(name = "properties", required = false)
    private OlapProperties properties = new OlapProperties();

    @XmlElement(name = "mdxEvalConfiguration", required = false)
    private OlapEngineMdxEvalConfiguration mdxEvalConfiguration;

    @XmlElement(name = "backupConfiguration", required = false)
    private OlapEngineBackupConfiguration backupConfiguration = new OlapEngineBackupConfiguration();

    @Nullable
    @XmlElement(name = "javaMdxConfiguration", required = false)
    private OlapEngineJavaMdxConfiguration javaMdxConfiguration;

    /**
     * Whether the Java MDX functions may call native Java code (Java MDX active only).
     */
    @XmlElement(name = "javaMdxNativesActivated", required = false)
    private boolean javaMdxNativesActivated;

    public void validate(@Nullable OlapUserDefinedProperties userDefinedProperties) throws OlapConfigurationException {
        if (properties == null) {
            properties = new OlapProperties();
        }
        properties.validate(userDefinedProperties);

        if (mdxEvalConfiguration == null) {
            mdxEvalConfiguration = new OlapEngineMdxEvalConfiguration();
        }
        mdxEvalConfiguration.validate(properties);

        if (backupConfiguration == null) {
            backupConfiguration = new OlapEngineBackupConfiguration();
        }
        backupConfiguration.validate();
    }

    public OlapProperties getProperties() {
        return properties;
    }

    public OlapEngineMdxEvalConfiguration getMdxEvalConfiguration() {
        return mdxEvalConfiguration;
    }

    public OlapEngineBackupConfiguration getBackupConfiguration() {
        return backupConfiguration;
    }

    @Nullable
    public OlapEngineJavaMdxConfiguration getJavaMdxConfiguration() {
        return javaMdxConfiguration;
    }

    public boolean isJavaMdxNativesActivated() {
        return javaMdxNativesActivated && javaMdxConfiguration != null && javaMdxConfiguration.isActive();
    }
}
