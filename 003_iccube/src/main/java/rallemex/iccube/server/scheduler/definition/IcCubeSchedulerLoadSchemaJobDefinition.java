/*
 * Describes a scheduled job that loads a schema from a schema factory file, with flags for full
 * load, keeping the MDX result cache and producing or using an offline snapshot. Its XML fields
 * bind under the element loadSchema, while schemaName is runtime-only, excluded from XML and set
 * by callers. setupForEmptyModel gives a fresh instance a cron trigger, and getInfoForLogging
 * builds a one-line summary from the flags.
 */
package rallemex.iccube.server.scheduler.definition;

import rallemex.common.bean.IEmptyable;
import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerCronTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerTriggerDefinition;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDefinitionValidationContext;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerLoadSchemaJobDefinitionValidator;
import rallemex.iccube.validation.OlapValidator;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(
        name = "loadSchema"
)

public class IcCubeSchedulerLoadSchemaJobDefinition extends IcCubeSchedulerJobDefinition<IcCubeSchedulerLoadSchemaJobDefinition> implements IEmptyable<IcCubeSchedulerLoadSchemaJobDefinition> {
    public static final CdProperty SCHEMA_FACTORY = new CdReadWriteProperty(IcCubeSchedulerLoadSchemaJobDefinition.class, "schemaFactoryFileName", CdProperty.Access.FIELD);
    public static final CdProperty FULL_LOAD = new CdReadWriteProperty(IcCubeSchedulerLoadSchemaJobDefinition.class, "fullLoad", CdProperty.Access.FIELD);

    public static final CdProperty KEEP_MDX_RESULT_CACHE = new CdReadWriteProperty(IcCubeSchedulerLoadSchemaJobDefinition.class, "keepMdxResultCache", CdProperty.Access.FIELD);

    public static final CdProperty OFFLINE = new CdReadWriteProperty(IcCubeSchedulerLoadSchemaJobDefinition.class, "offlineSnapshot", CdProperty.Access.FIELD);

    public static final CdProperty GENERATE_OFFLINE = new CdReadWriteProperty(IcCubeSchedulerLoadSchemaJobDefinition.class, "generateOfflineSnapshot", CdProperty.Access.FIELD);

    // SchemaFactory file name
    @XmlElement(name = "schemaFactoryFileName", required = true)
    private String schemaFactoryFileName;
    // default : false
    @XmlElement(name = "fullLoad", required = false)
    private boolean fullLoad;
    // Keep MDX result cache after load?
    // default : false
    @XmlElement(name = "keepMdxResultCache", required = false, defaultValue = "false")
    private boolean keepMdxResultCache = false;

    @XmlElement(name = "offlineSnapshot", required = false)
    @Nullable
    private String offlineSnapshot;

    /**
     * The Java default of false applies when the element is absent.
     */
    @XmlElement(name = "generateOfflineSnapshot", required = false)
    private boolean generateOfflineSnapshot;

    /**
     * Excluded from XML, so it is null after unmarshalling until setSchemaName is called.
     */
    @XmlTransient
    @Nullable
    private String schemaName = null;


    /**
     * Used by JAXB; the trigger stays null until unmarshalling or setupForEmptyModel sets one.
     */
    public IcCubeSchedulerLoadSchemaJobDefinition() {
    }

    public IcCubeSchedulerLoadSchemaJobDefinition(String schemaFactoryFileName, IcCubeSchedulerTriggerDefinition trigger) {
        // The superclass assigns a random uuid along with the trigger.
        super(trigger);
        this.schemaFactoryFileName = schemaFactoryFileName;
    }


    @Override
    public IcCubeSchedulerLoadSchemaJobDefinition setupForEmptyModel() {
        // Replaces any existing trigger with a default cron trigger and returns this for chaining.
        trigger = new IcCubeSchedulerCronTriggerDefinition();
        return this;
    }

    @Override
    public OlapValidator<IcCubeSchedulerDefinitionValidationContext, IcCubeSchedulerDefinition, IcCubeSchedulerLoadSchemaJobDefinition> getValidator() {
        return new IcCubeSchedulerLoadSchemaJobDefinitionValidator();
    }

    @Nullable
    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(@Nullable String schemaName) {
        this.schemaName = schemaName;
    }

    public String getSchemaFactoryFileName() {
        return schemaFactoryFileName;
    }

    public boolean isFullLoad() {
        return fullLoad;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isKeepMdxResultCache() {
        return keepMdxResultCache;
    }

    // blank values are reported as null
    @Nullable
    public String getOfflineSnapshot() {
        // Both null and whitespace-only values give null, so callers need only a null check.
        return CdStringUtils.isNullOrBlank(offlineSnapshot) ? null : offlineSnapshot;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isGenerateOfflineSnapshot() {
        return generateOfflineSnapshot;
    }

    @Override
    public String getInfoForLogging() {
        // Each flag adds its fragment only when set; e.g. a disabled full-load job on file a.xml
        // with no other flags gives: (disabled) load schema : a.xml (full-load).
        String enabled = !isEnabled() ? "(disabled) " : "";
        String mode = isFullLoad() ? " (full-load)" : "";
        String keepMdxCache = isKeepMdxResultCache() ? " (keep-MDX-cache)" : "";
        // getOfflineSnapshot is used rather than the field, so a blank snapshot name adds nothing.
        String offline = getOfflineSnapshot() != null ? " (offline-snapshot:" + getOfflineSnapshot() + ")" : "";
        String generateOffline = generateOfflineSnapshot ? " (generate-offline-snapshot)" : "";
        return enabled + "load schema : " + schemaFactoryFileName + mode + keepMdxCache + offline + generateOffline;
    }

    @Override
    public String toString() {
        // Appends the factory file name to the uuid, e.g. u1 : a.xml.
        return super.toString() + " : " + schemaFactoryFileName;
    }
}
