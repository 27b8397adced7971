/*
 * Holds the settings of the once scheduler trigger: a delay and its TimeUnit, both bound by JAXB
 * to required elements under the once root tag. It has the same shape as the onDataChanged
 * trigger, with three differences: isUnbounded returns false, the log text starts with the XML
 * tag, and checks go to the once validator. It can be built empty and then reset by
 * setupForEmptyModel, built filled, or copied by duplicate.
 */
package rallemex.iccube.server.scheduler.definition.trigger;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDefinitionValidationContext;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerOnceTriggerDefinitionValidator;
import rallemex.iccube.validation.OlapValidator;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.concurrent.TimeUnit;

@XmlRootElement ( name = IcCubeSchedulerOnceTriggerDefinition.XML_TAG )
public class IcCubeSchedulerOnceTriggerDefinition extends IcCubeSchedulerTriggerDefinition<IcCubeSchedulerOnceTriggerDefinition>
{
    public static final String XML_TAG = "once";

    // The string "delay" names the field below, so renaming that field needs the same change in
    // this descriptor.
    public static final CdProperty DELAY = new CdReadWriteProperty ( IcCubeSchedulerOnceTriggerDefinition.class, "delay", CdProperty.Access.FIELD );

    public static final CdProperty TIME_UNIT = new CdReadWriteProperty ( IcCubeSchedulerOnceTriggerDefinition.class, "timeUnit", CdProperty.Access.FIELD );

    @XmlElement ( name = "delay", required = true )
    private int delay;

    @XmlElement ( name = "timeUnit", required = true )
    private TimeUnit timeUnit;

    public IcCubeSchedulerOnceTriggerDefinition ( )
    {
    }

    public IcCubeSchedulerOnceTriggerDefinition ( int delay, TimeUnit timeUnit )
    {
        this.delay = delay;
        this.timeUnit = timeUnit;
    }

    // Both values go into a new instance; TimeUnit is an enum, so the copy shares nothing mutable
    // with this one.
    @Override
    public IcCubeSchedulerTriggerDefinition duplicate ( )
    {
        return new IcCubeSchedulerOnceTriggerDefinition ( this.delay, this.timeUnit );
    }

    // Returns false for every instance, whatever the delay.
    @Override
    public boolean isUnbounded ( )
    {
        return false;
    }

    // Resets to delay 0 in DAYS and returns this same instance, not a copy.
    @Override
    public IcCubeSchedulerOnceTriggerDefinition setupForEmptyModel ( )
    {
        this.delay = 0;
        this.timeUnit = TimeUnit.DAYS;

        return this;
    }

    public int getDelay ( )
    {
        return this.delay;
    }

    public TimeUnit getTimeUnit ( )
    {
        return this.timeUnit;
    }

    // With delay 2 and HOURS this gives "once [delay:2][time-unit:HOURS]".
    @Override
    public String getInfoForLogging ( )
    {
        return XML_TAG + " [delay:" + this.delay + "][time-unit:" + this.timeUnit + "]";
    }

    // A new validator is created on each call.
    @Override
    public OlapValidator<IcCubeSchedulerDefinitionValidationContext, IcCubeSchedulerJobDefinition, IcCubeSchedulerOnceTriggerDefinition> getValidator ( )
    {
        return new IcCubeSchedulerOnceTriggerDefinitionValidator ( );
    }

    public String getContextVisualId ( )
    {
        return XML_TAG;
    }
}
