package rallemex.iccube.configuration.component.properties;

import rallemex.common.configuration.CdConfigurationUtils;
import rallemex.iccube.builder.model.impl.view.javasimple.OlapBuilderJavaViewCompilationMode;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.configuration.component.OlapUserDefinedProperties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.Nullable;

/**
 * The OLAP engine properties of icCube.xml: &lt;property name="..." value="..."/&gt; entries, one
 * of OlapPropertyDescriptions each; validate() reads them (unknown names and values of the wrong
 * type are configuration errors) and the others keep their default.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapProperties {

    @XmlElement(name = "property", required = false)
    private List<Entry> entries = new ArrayList<>();

    @XmlTransient
    private final Map<String, OlapProperty<?>> validated = new LinkedHashMap<>();

    public OlapProperties() {
        setupDefaults();
    }

    private void setupDefaults() {
        validated.clear();
        for (OlapPropertyDescription<?> description : OlapPropertyDescriptions.ALL) {
            validated.put(description.getName(), defaultOf(description));
        }
    }

    private static <T> OlapProperty<T> defaultOf(OlapPropertyDescription<T> description) {
        return new OlapProperty<>(description, description.getDefaultValue());
    }

    private static <T> OlapProperty<T> parse(OlapPropertyDescription<T> description, String value) {
        return new OlapProperty<>(description, description.parse(value));
    }

    /**
     * Values may use the user-defined properties, the system properties and the environment
     * variables (${name}).
     */
    public void validate(@Nullable OlapUserDefinedProperties userDefinedProperties) throws OlapConfigurationException {
        setupDefaults();
        if (entries == null) {
            return;
        }
        for (Entry entry : entries) {
            if (entry.name == null || entry.name.isBlank()) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.PROPERTY_IS_MISSING, "property@name");
            }
            final OlapPropertyDescription<?> description = find(entry.name.trim());
            if (description == null) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.INVALID_VALUE, "property@name", entry.name);
            }
            String value = entry.value != null ? entry.value : "";
            if (userDefinedProperties != null) {
                value = userDefinedProperties.resolve(value);
            }
            value = CdConfigurationUtils.substVars(value);
            try {
                validated.put(description.getName(), parse(description, value));
            } catch (RuntimeException ex) {
                throw new OlapConfigurationException(ex, OlapConfigurationErrorCode.PROPERTY_TYPE_ERROR, description.getName(), value, String.valueOf(ex.getMessage()));
            }
        }
    }

    @Nullable
    private static OlapPropertyDescription<?> find(String name) {
        for (OlapPropertyDescription<?> description : OlapPropertyDescriptions.ALL) {
            if (description.getName().equals(name)) {
                return description;
            }
        }
        return null;
    }

    /**
     * Every property, with its configured or default value.
     */
    @SuppressWarnings("rawtypes")
    public Iterable<OlapProperty> getValidatedProperties() {
        return new ArrayList<>(validated.values());
    }

    @SuppressWarnings("unchecked")
    private <T> T get(OlapPropertyDescription<T> description) {
        return ((OlapProperty<T>) validated.get(description.getName())).getValue();
    }

    private static int processorsIfNotPositive(int count) {
        return count > 0 ? count : Runtime.getRuntime().availableProcessors();
    }

    public int getOlapEngineSimultaneousRequestCount() {
        return processorsIfNotPositive(get(OlapPropertyDescriptions.olapEngineSimultaneousRequestCount));
    }

    public int getLoadReadingThreadCount() {
        return processorsIfNotPositive(get(OlapPropertyDescriptions.loadReadingThreadCount));
    }

    public int getLoadProcessingThreadCount() {
        return processorsIfNotPositive(get(OlapPropertyDescriptions.loadProcessingThreadCount));
    }

    public int getFactsMetaIndexThreadCount() {
        return processorsIfNotPositive(get(OlapPropertyDescriptions.factsMetaIndexThreadCount));
    }

    /**
     * Power of two; -1: no limit.
     */
    public int getFactFileSize() {
        return get(OlapPropertyDescriptions.factFileSize);
    }

    /**
     * Power of two.
     */
    public int getFactFileBufferSize() {
        return get(OlapPropertyDescriptions.factFileBufferSize);
    }

    /**
     * -1: no limit.
     */
    public int getCleanerFileCount() {
        return get(OlapPropertyDescriptions.cleanerFileCount);
    }

    public int getActiveMdxRequestCount() {
        return processorsIfNotPositive(get(OlapPropertyDescriptions.activeMdxRequestCount));
    }

    public int getSingleMdxEvalThreadCount() {
        return processorsIfNotPositive(get(OlapPropertyDescriptions.singleMdxEvalThreadCount));
    }

    public int getSingleMdxEvalQueueSize() {
        return get(OlapPropertyDescriptions.singleMdxEvalQueueSize);
    }

    public int getSingleMdxExtraEvalThreadCount() {
        return processorsIfNotPositive(get(OlapPropertyDescriptions.singleMdxExtraEvalThreadCount));
    }

    public int getSingleMdxExtraEvalQueueSize() {
        return get(OlapPropertyDescriptions.singleMdxExtraEvalQueueSize);
    }

    public int getMaxBufferSizeForCachingIterator() {
        return get(OlapPropertyDescriptions.maxBufferSizeForCachingIterator);
    }

    public String getMdxSumAlgo() {
        return get(OlapPropertyDescriptions.mdxSumAlgo);
    }

    public int getFactsResolveMemberLruCacheSize() {
        return get(OlapPropertyDescriptions.factsResolveMemberLruCacheSize);
    }

    public int getPivotTableCellVectorFValueGviSize() {
        return get(OlapPropertyDescriptions.pivotTableCellVectorFValueGviSize);
    }

    public String getDefaultHierarchyAllLevelName() {
        return get(OlapPropertyDescriptions.defaultHierarchyAllLevelName);
    }

    public String getDefaultHierarchyAllMemberName() {
        return get(OlapPropertyDescriptions.defaultHierarchyAllMemberName);
    }

    public OlapBuilderJavaViewCompilationMode getJavaViewCompilationMode() {
        return get(OlapPropertyDescriptions.javaViewCompilationMode);
    }

    public String getNonEmptyBehaviorSetupMode() {
        return get(OlapPropertyDescriptions.nonEmptyBehaviorSetupMode);
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    static class Entry {

        @XmlAttribute(name = "name", required = true)
        String name;

        @XmlAttribute(name = "value", required = true)
        String value;
    }
}
