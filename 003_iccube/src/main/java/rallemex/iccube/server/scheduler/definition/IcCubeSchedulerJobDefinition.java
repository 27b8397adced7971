/*
 * Base for scheduled jobs: carries a uuid, an optional description, enable and continue flags, and
 * one trigger chosen among seven trigger types when bound from XML. Each constructor assigns a
 * random uuid, which JAXB unmarshalling then overwrites with the stored value; the protected copy
 * constructor clones another job under a given or fresh uuid. The TRIGGER property asks the job
 * itself for its prototype triggers through getTriggerDefinitions, so subclasses can widen the
 * default list. persisted and scheduledInfo are runtime state, excluded from XML, that callers set
 * after saving or scheduling the job.
 */
package rallemex.iccube.server.scheduler.definition;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerContinuousTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerCronTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerDailyHoursTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerDailyTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerFixedRateTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerOnDataChangedTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerOnceTriggerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerTriggerDefinition;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDefinitionValidationEnabled;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlElementRefs;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public abstract class IcCubeSchedulerJobDefinition<MODEL extends IcCubeSchedulerJobDefinition> implements IcCubeSchedulerDefinitionValidationEnabled<IcCubeSchedulerDefinition, MODEL> {
    public static final CdProperty UUID_ = new CdReadWriteProperty(IcCubeSchedulerJobDefinition.class, "uuid", CdProperty.Access.FIELD);

    public static final CdProperty DESCRIPTION = new CdReadWriteProperty(IcCubeSchedulerJobDefinition.class, "description", CdProperty.Access.FIELD);

    public static final CdProperty ENABLED = new CdReadWriteProperty(IcCubeSchedulerJobDefinition.class, "enabled", CdProperty.Access.FIELD);

    public static final CdProperty CONTINUE_ON_ERROR = new CdReadWriteProperty(IcCubeSchedulerJobDefinition.class, "continueOnError", CdProperty.Access.FIELD);

    public static final CdProperty CONTINUE_ON_INCR_LOAD_DEACTIVATED = new CdReadWriteProperty(IcCubeSchedulerJobDefinition.class, "continueOnIncrLoadDeActivated", CdProperty.Access.FIELD);

    public static final CdProperty PERSISTED = new CdReadWriteProperty(IcCubeSchedulerJobDefinition.class, "persisted", CdProperty.Access.FIELD);
    public static final CdProperty SCHEDULED_INFO = new CdReadWriteProperty(IcCubeSchedulerJobDefinition.class, "scheduledInfo", CdProperty.Access.FIELD);

    // default trigger prototypes (without the on-data-changed trigger)
    private static List<Object> TRIGGER_DEFINITIONS = Arrays.asList(
            new IcCubeSchedulerCronTriggerDefinition(),
            new IcCubeSchedulerContinuousTriggerDefinition(),
            new IcCubeSchedulerFixedRateTriggerDefinition(),
            new IcCubeSchedulerDailyTriggerDefinition(),
            new IcCubeSchedulerDailyHoursTriggerDefinition(),
            new IcCubeSchedulerOnceTriggerDefinition()
    );

    /**
     * The constructor list holds all seven prototypes, while the override below returns six for
     * jobs that do not widen getTriggerDefinitions.
     */
    public static final CdProperty TRIGGER = new CdReadWriteProperty(IcCubeSchedulerJobDefinition.class, "trigger", CdProperty.Access.FIELD,
            Arrays.asList(
                    new IcCubeSchedulerCronTriggerDefinition(),
                    new IcCubeSchedulerContinuousTriggerDefinition(),
                    new IcCubeSchedulerFixedRateTriggerDefinition(),
                    new IcCubeSchedulerDailyTriggerDefinition(),
                    new IcCubeSchedulerDailyHoursTriggerDefinition(),
                    new IcCubeSchedulerOnceTriggerDefinition(),
                    new IcCubeSchedulerOnDataChangedTriggerDefinition()
            )) {
        @SuppressWarnings({"rawtypes", "unchecked"})
        public List<Object> getAllPrototypes(@Nullable Object model) {
            // For a job model the choice is delegated to that job, so a subclass can add the
            // on-data-changed trigger; any other or null model gets the six default prototypes.
            if (model instanceof IcCubeSchedulerJobDefinition) {
                return ((IcCubeSchedulerJobDefinition) model).getTriggerDefinitions();
            }
            return TRIGGER_DEFINITIONS;
        }
    };

    /**
     * Set to a random UUID by each constructor; when unmarshalling, the value read from XML
     * replaces it.
     */
    @XmlElement(name = "uuid", required = true)
    private String uuid;

    @XmlElement(name = "description", required = false)
    @Nullable
    private String description;

    @XmlElement(name = "enabled", required = false, defaultValue = "true")
    private boolean enabled = true;

    @XmlElement(name = "continueOnError", required = false, defaultValue = "false")
    private boolean continueOnError = false;

    @XmlElement(name = "continueOnIncrLoadDeActivated", required = false, defaultValue = "false")
    private boolean continueOnIncrLoadDeActivated = false;

    /**
     * The XML element name of the trigger picks which of the seven concrete classes is
     * instantiated; a trigger class not listed here is not mapped.
     */
    @XmlElementRefs({
            @XmlElementRef(type = IcCubeSchedulerCronTriggerDefinition.class),
            @XmlElementRef(type = IcCubeSchedulerContinuousTriggerDefinition.class),
            @XmlElementRef(type = IcCubeSchedulerFixedRateTriggerDefinition.class),
            @XmlElementRef(type = IcCubeSchedulerDailyTriggerDefinition.class),
            @XmlElementRef(type = IcCubeSchedulerDailyHoursTriggerDefinition.class),
            @XmlElementRef(type = IcCubeSchedulerOnceTriggerDefinition.class),
            @XmlElementRef(type = IcCubeSchedulerOnDataChangedTriggerDefinition.class)
    })
    protected IcCubeSchedulerTriggerDefinition trigger;

    @XmlTransient
    private boolean persisted = false;
    @XmlTransient
    @Nullable
    private Object scheduledInfo = null;


    public IcCubeSchedulerJobDefinition() {
        uuid = UUID.randomUUID().toString();
    }

    public IcCubeSchedulerJobDefinition(IcCubeSchedulerTriggerDefinition trigger) {
        uuid = UUID.randomUUID().toString();

        this.trigger = trigger;
    }

    protected IcCubeSchedulerJobDefinition(IcCubeSchedulerJobDefinition other, @Nullable String uuid, boolean enabled) {
        // A null uuid gets a fresh random one, so the copy does not clash with other in a
        // container keyed by uuid.
        this.uuid = uuid != null ? uuid : UUID.randomUUID().toString();
        this.description = other.description;
        this.enabled = enabled;
        this.continueOnError = other.continueOnError;
        this.continueOnIncrLoadDeActivated = other.continueOnIncrLoadDeActivated;
        // other must have a non-null trigger, since duplicate is called on it.
        this.trigger = other.trigger.duplicate();
        // a copy is neither persisted nor scheduled yet
        this.persisted = false;
        this.scheduledInfo = null;
    }

    @SuppressWarnings("unused")
    public IcCubeSchedulerJobDefinition duplicate(@Nullable String uuid, @Nullable String name, boolean enabled) {
        // The base implementation always throws, so calling it on a class that does not override
        // it raises RuntimeException.
        throw new RuntimeException("internal error : duplicate is not supported");
    }

    @SuppressWarnings("WeakerAccess")
    public List<Object> getTriggerDefinitions() {
        // A new ArrayList lets callers, subclasses included, add or remove prototypes without
        // touching the shared fixed-size list.
        List<Object> triggers = new ArrayList<>(TRIGGER_DEFINITIONS);
        return triggers;
    }

    public String getContextVisualId() {
        // The description wins unless null or blank; e.g. a description of two spaces with uuid u1
        // gives u1.
        return CdStringUtils.isNullOrBlank(description) ? String.valueOf(uuid) : String.valueOf(description);
    }

    @Nullable
    @SuppressWarnings("WeakerAccess")
    public String getSchemaForOnDataChanged() {
        // The base class supplies no schema, so it returns null.
        return null;
    }

    public String getUuid() {
        return uuid;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isContinueOnError() {
        return continueOnError;
    }

    public boolean isContinueOnIncrLoadDeActivated() {
        return continueOnIncrLoadDeActivated;
    }

    public String getInfoForLogging() {
        // Falls back to the simple class name; subclasses can give richer text.
        return this.getClass().getSimpleName();
    }

    public IcCubeSchedulerTriggerDefinition getTrigger() {
        return trigger;
    }

    public boolean isPersisted() {
        return persisted;
    }

    /**
     * Not bound to XML, so it is false after unmarshalling until a caller sets it.
     */
    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    @Nullable
    @SuppressWarnings("unused")
    public Object getScheduledInfo() {
        return scheduledInfo;
    }

    @SuppressWarnings("WeakerAccess")
    public void setScheduledInfo(@Nullable Object scheduledInfo) {
        this.scheduledInfo = scheduledInfo;
    }

    @Override
    public String toString() {
        // Only the uuid; subclasses append their own details.
        return uuid;
    }
}
