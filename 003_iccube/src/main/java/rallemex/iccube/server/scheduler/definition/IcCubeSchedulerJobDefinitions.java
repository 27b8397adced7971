/*
 * Holds the ordered list of job definitions under the XML element jobs, where each child element's
 * name selects the alert or load-schema job class. Jobs are identified by uuid: deletion removes
 * the first match, and replacement keeps the matched job's position.
 */
package rallemex.iccube.server.scheduler.definition;

import rallemex.common.utils.CdStringUtils;

import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlElementRefs;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(
        name = "jobs"
)
@SuppressWarnings("WeakerAccess")
public class IcCubeSchedulerJobDefinitions {
    /**
     * Only these two job classes are mapped for this list.
     */
    @XmlElementRefs({
            @XmlElementRef(type = IcCubeSchedulerAlertJobDefinition.class),
            @XmlElementRef(type = IcCubeSchedulerLoadSchemaJobDefinition.class)
    })
    private List<IcCubeSchedulerJobDefinition> jobs = new ArrayList<>();

    public List<IcCubeSchedulerJobDefinition> getJobs() {
        return jobs;
    }

    public void addJob(IcCubeSchedulerJobDefinition job) {
        jobs.add(job);
    }

    // returns the description (or the uuid) of the deleted job, null if not found
    @Nullable
    public String deleteJob(String uuid) {
        if (jobs != null) {
            Iterator<IcCubeSchedulerJobDefinition> allJobs = jobs.iterator();
            while (allJobs.hasNext()) {
                IcCubeSchedulerJobDefinition job = allJobs.next();
                // Stops at the first match, so if two jobs share a uuid only the first is removed.
                if (job.getUuid().equals(uuid)) {
                    allJobs.remove();
                    String info = job.getDescription();
                    if (CdStringUtils.isNullOrBlank(info)) {
                        info = uuid;
                    }
                    return info;
                }
            }
        }
        return null;
    }

    public boolean addOrReplaceJob(IcCubeSchedulerJobDefinition job) {
        if (jobs == null) {
            jobs = new ArrayList<>();
        }
        int pos = -1;
        // Linear search by uuid; e.g. with jobs A, B, C and a job carrying B's uuid, B is replaced
        // in place at index 1, while a job with a new uuid D is appended at the end.
        for (int idx = 0; idx < jobs.size(); idx++) {
            if (job.getUuid().equals(jobs.get(idx).getUuid())) {
                pos = idx;
                break;
            }
        }
        if (pos != -1) {
            jobs.set(pos, job);
        } else {
            jobs.add(job);
        }
        // Always true; the result does not tell a replacement from an addition.
        return true;
    }
}
