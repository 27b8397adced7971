/*
 * Holds the settings of the onDataChanged scheduler trigger: a delay and the TimeUnit it is
 * counted in, both bound by JAXB to required elements under the onDataChanged root tag. An
 * instance is built empty by the no-argument constructor, which JAXB uses, and then filled by
 * setupForEmptyModel or unmarshalling, or it is built filled by the two-argument constructor.
 * duplicate copies it, and getValidator hands its checks to a dedicated validator.
 */
package rallemex.iccube.server.scheduler.definition.trigger;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDefinitionValidationContext;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerOnDataChangedTriggerDefinitionValidator;
import rallemex.iccube.validation.OlapValidator;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.concurrent.TimeUnit;

@XmlRootElement ( name = IcCubeSchedulerOnDataChangedTriggerDefinition.XML_TAG )
public class IcCubeSchedulerOnDataChangedTriggerDefinition extends IcCubeSchedulerTriggerDefinition<IcCubeSchedulerOnDataChangedTriggerDefinition>
{
    public static final String XML_TAG = "onDataChanged";

    // The string "delay" names the field below, so renaming that field needs the same change in
    // this descriptor.
    public static final CdProperty DELAY = new CdReadWriteProperty ( IcCubeSchedulerOnDataChangedTriggerDefinition.class, "delay", CdProperty.Access.FIELD );

    public static final CdProperty TIME_UNIT = new CdReadWriteProperty ( IcCubeSchedulerOnDataChangedTriggerDefinition.class, "timeUnit", CdProperty.Access.FIELD );

    @XmlElement ( name = "delay", required = true )
    private int delay;

    @XmlElement ( name = "timeUnit", required = true )
    private TimeUnit timeUnit;

    public IcCubeSchedulerOnDataChangedTriggerDefinition ( )
    {
    }

    public IcCubeSchedulerOnDataChangedTriggerDefinition ( int delay, TimeUnit timeUnit )
    {
        this.delay = delay;
        this.timeUnit = timeUnit;
    }

    // Both values go into a new instance; TimeUnit is an enum, so the copy shares nothing mutable
    // with this one.
    @Override
    public IcCubeSchedulerTriggerDefinition duplicate ( )
    {
        return new IcCubeSchedulerOnDataChangedTriggerDefinition ( this.delay, this.timeUnit );
    }

    // Returns true for every instance, whatever the delay or time unit.
    @Override
    public boolean isUnbounded ( )
    {
        return true;
    }

    // Resets to delay 0 in DAYS and returns this same instance, not a copy, so a call can be
    // chained on the model just reset.
    @Override
    public IcCubeSchedulerOnDataChangedTriggerDefinition setupForEmptyModel ( )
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

    // With delay 5 and MINUTES this gives "on-data-changed [delay:5][time-unit:MINUTES]"; a null
    // unit prints as "null".
    @Override
    public String getInfoForLogging ( )
    {
        return "on-data-changed [delay:" + this.delay + "][time-unit:" + this.timeUnit + "]";
    }

    // A new validator is created on each call.
    @Override
    public OlapValidator<IcCubeSchedulerDefinitionValidationContext, IcCubeSchedulerJobDefinition, IcCubeSchedulerOnDataChangedTriggerDefinition> getValidator ( )
    {
        return new IcCubeSchedulerOnDataChangedTriggerDefinitionValidator ( );
    }

    public String getContextVisualId ( )
    {
        return XML_TAG;
    }
}
