/*
 * Holds the scheduler configuration bound to the XML root element scheduler: a thread count, a
 * revision number and a container of job definitions. With field access, JAXB reads and writes the
 * fields directly, except xmlFile, which is transient and only records the source file for
 * getContextVisualId. Every job operation forwards to the IcCubeSchedulerJobDefinitions container,
 * so the list returned by getJobs is that container's live list. getValidator hands out a new
 * validator on each call.
 */
package rallemex.iccube.server.scheduler.definition;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.repository.CdXmlBean;
import rallemex.common.utils.CdSystemUtils;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDefinitionValidationContext;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDefinitionValidationEnabled;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDefinitionValidator;
import rallemex.iccube.validation.OlapValidator;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(
        name = "scheduler"
)
public class IcCubeSchedulerDefinition implements IcCubeSchedulerDefinitionValidationEnabled<IcCubeSchedulerDefinitionValidationEnabled, IcCubeSchedulerDefinition>, CdXmlBean {
    public static final String FILE_ENCODING = "UTF-8";

    public static final CdProperty JOBS = new CdReadWriteProperty(IcCubeSchedulerDefinition.class, "jobs", CdProperty.Access.FIELD);

    @XmlTransient
    @Nullable
    protected File xmlFile;

    /**
     * Stays -1 unless an unmarshalled document supplies the required attribute.
     */
    @XmlAttribute(name = "revisionNumber", required = true)
    private int revisionNumber = -1;

    // -1 : use the number of available processors
    @XmlElement(name = "threadCount", required = true)
    private int threadCount = -1;

    @XmlElement(name = "jobs", required = true)
    private IcCubeSchedulerJobDefinitions jobs = new IcCubeSchedulerJobDefinitions();

    public IcCubeSchedulerDefinition() {
    }

    public IcCubeSchedulerDefinition(int threadCount) {
        this.threadCount = threadCount;
    }

    @Nullable
    @SuppressWarnings("unused")
    public File getXmlFile() {
        return xmlFile;
    }

    @SuppressWarnings("unused")
    @XmlTransient
    public void setXmlFile(File xmlFile) {
        this.xmlFile = xmlFile;
    }

    public String getName() {
        return "icCube-scheduler";
    }

    public int getThreadCount() {
        return threadCount;
    }

    /**
     * Only -1 is replaced, by the processor count CdSystemUtils reports; e.g. -1 on an 8-processor
     * machine gives 8, while 4 gives 4, and any other value, 0 included, is returned unchanged.
     */
    public int getActualThreadCount() {
        return threadCount == -1 ? CdSystemUtils.availableProcessors() : threadCount;
    }

    // jobs
    public List<IcCubeSchedulerJobDefinition> getJobs() {
        return jobs.getJobs();
    }

    public void addJob(IcCubeSchedulerJobDefinition job) {
        jobs.addJob(job);
    }

    /**
     * Adds each job in array order through addJob, so no uuid check is made; addOrReplaceJob is
     * the path when a job may already be present.
     */
    public void addJobs(IcCubeSchedulerJobDefinition[] jobs) {
        for (IcCubeSchedulerJobDefinition job : jobs) {
            addJob(job);
        }
    }

    @Nullable
    @SuppressWarnings("unused")
    public String deleteJob(String uuid) {
        // A missing container yields null, the same answer as an unknown uuid.
        if (jobs == null) {
            return null;
        }
        return jobs.deleteJob(uuid);
    }

    @SuppressWarnings("UnusedReturnValue")
    public boolean addOrReplaceJob(IcCubeSchedulerJobDefinition job) {
        // Returns false only when there is no container; otherwise the container adds or replaces
        // by uuid and reports true.
        return jobs != null && jobs.addOrReplaceJob(job);
    }

    @Override
    public OlapValidator<IcCubeSchedulerDefinitionValidationContext, IcCubeSchedulerDefinitionValidationEnabled, IcCubeSchedulerDefinition> getValidator() {
        return new IcCubeSchedulerDefinitionValidator();
    }

    public String getContextVisualId() {
        // Without a source file the literal text null is returned, so callers always get a
        // non-null label.
        return xmlFile == null ? "null" : xmlFile.getName();
    }
}
