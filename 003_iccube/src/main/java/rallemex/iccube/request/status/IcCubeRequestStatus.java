package rallemex.iccube.request.status;

import rallemex.common.babylon.CdBabylonService;
import rallemex.common.exception.CdError;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.request.IcCubeRequest;
import rallemex.iccube.request.request.IcCubeRequestKind;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * What the request monitoring shows of a request (active or completed): who sent it, its state,
 * dates, details, progress and errors.
 */
public class IcCubeRequestStatus {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    protected final IcCubeRequest request;
    private final String sessionUUID;
    @Nullable
    private final String userName;
    @Nullable
    private final OlapTenant tenant;
    @Nullable
    private final String fromPrintingJob;
    @Nullable
    private final IcCubeActiveRequestManager.GviInfo gviInfo;

    private volatile IcCubeRequestState state = IcCubeRequestState.RECEIVED;
    @Nullable
    private volatile Date completionDate;
    @Nullable
    private volatile String schema;
    @Nullable
    private volatile File schemaFactory;
    @Nullable
    private volatile String printingJob;

    @Nullable
    private volatile String phase;
    private volatile Serializable[] phaseParams = new Serializable[0];

    private final List<Detail> details = new ArrayList<>();
    private final List<CdError> errors = new ArrayList<>();

    protected IcCubeRequestStatus(String sessionUUID, @Nullable String userName, @Nullable OlapTenant tenant, IcCubeRequest request, @Nullable String fromPrintingJob) {
        this.request = request;
        this.sessionUUID = sessionUUID;
        this.userName = userName;
        this.tenant = tenant;
        this.fromPrintingJob = fromPrintingJob;
        this.gviInfo = request.getGviInfo(sessionUUID);
        this.schema = request.getSchema();
        final String mdx = request.getMdxForCancelReport();
        if (mdx != null) {
            details.add(new MdxDetail("MDX", schema, mdx));
        }
    }

    public IcCubeRequest getRequest() {
        return request;
    }

    public String getRequestUUID() {
        return request.getClientUUID();
    }

    public String getSessionUUID() {
        return sessionUUID;
    }

    @Nullable
    public String getUserName() {
        return userName;
    }

    @Nullable
    public OlapTenant getTenant() {
        return tenant;
    }

    public IcCubeRequestKind getRequestKind() {
        return request.getKind();
    }

    public String getRequestUserFriendlyTypeName() {
        return request.getUserFriendlyTypeName();
    }

    public boolean isLoadSchema() {
        return request.getKind() == IcCubeRequestKind.LOAD;
    }

    @Nullable
    public IcCubeActiveRequestManager.GviInfo getGviInfo() {
        return gviInfo;
    }

    public IcCubeRequestState getState() {
        return state;
    }

    void setState(IcCubeRequestState state) {
        this.state = state;
    }

    public String getLocalizedState(OlapBabylonService babylon) {
        return babylon.translateEnum(IcCubeRequestState.class, state.name());
    }

    @Nullable
    public String getSchema() {
        return schema;
    }

    /**
     * The schema or "-" when the request is not about a schema.
     */
    public String getSchemaEx() {
        final String schema = this.schema;
        return schema != null ? schema : "-";
    }

    void setSchema(@Nullable String schema) {
        this.schema = schema;
    }

    @Nullable
    public File getSchemaFactory() {
        return schemaFactory;
    }

    void setSchemaFactory(File schemaFactory) {
        this.schemaFactory = schemaFactory;
    }

    /**
     * The first MDX statement of the request, if any.
     */
    @Nullable
    public String getMdx() {
        for (Detail detail : getAllDetails()) {
            if (detail instanceof MdxDetail) {
                return detail.getValue();
            }
        }
        return null;
    }

    @Nullable
    public String getPrintingJob() {
        return printingJob;
    }

    void setPrintingJob(String printingJob) {
        this.printingJob = printingJob;
    }

    /**
     * The print job this request is part of (e.g. the GVI requests of a printed report).
     */
    @Nullable
    public String getFromPrintingJob() {
        return fromPrintingJob;
    }

    public Date getStartDate() {
        return request.getStartDate();
    }

    @Nullable
    public Date getCompletionDate() {
        return completionDate;
    }

    void setCompletionDate(Date completionDate) {
        this.completionDate = completionDate;
    }

    public String getStartDateServerTimeForRequest() {
        return new SimpleDateFormat(DATE_FORMAT).format(getStartDate());
    }

    @Nullable
    public String getCompletionDateServerTimeFoRequest() {
        final Date date = completionDate;
        return date != null ? new SimpleDateFormat(DATE_FORMAT).format(date) : null;
    }

    /**
     * From start to completion (to now while active).
     */
    public long getElapsedTimeMs() {
        final Date end = completionDate;
        return (end != null ? end.getTime() : System.currentTimeMillis()) - getStartDate().getTime();
    }

    void setPhase(String phase, Serializable... params) {
        this.phaseParams = params;
        this.phase = phase;
    }

    @Nullable
    public String getPhase(CdBabylonService babylon) {
        final String phase = this.phase;
        return phase != null ? babylon.translate(phase, phaseParams) : null;
    }

    /**
     * The details as "name : value" lines.
     */
    public List<String> getPhaseDetails(CdBabylonService babylon) {
        final List<String> lines = new ArrayList<>();
        for (Detail detail : getAllDetails()) {
            lines.add(detail.getName() + " : " + detail.getValue());
        }
        return lines;
    }

    /**
     * The phase (while active) and the progress of the tasks; null when there is nothing to say.
     */
    @Nullable
    public String getLocalizedProgressInformation(OlapBabylonService babylon) {
        return state.isCompleted() ? null : getPhase(babylon);
    }

    void addDetail(Detail detail) {
        synchronized (details) {
            details.add(detail);
        }
    }

    public List<Detail> getAllDetails() {
        synchronized (details) {
            return new ArrayList<>(details);
        }
    }

    /**
     * The latest max details.
     */
    public List<Detail> getAllDetails(int max) {
        synchronized (details) {
            return new ArrayList<>(details.subList(Math.max(0, details.size() - max), details.size()));
        }
    }

    /**
     * Per-table processing of a schema load: the engine of this build reports none.
     */
    public List<Detail> getTableProcessingDetails() {
        return Collections.emptyList();
    }

    void addErrors(List<? extends CdError> errors) {
        synchronized (this.errors) {
            this.errors.addAll(errors);
        }
    }

    public List<CdError> getErrors() {
        synchronized (errors) {
            return new ArrayList<>(errors);
        }
    }

    /**
     * Errors of the backup done by a schema load: the backups of this build report none per
     * request.
     */
    public List<CdError> getBackupErrors() {
        return Collections.emptyList();
    }

    /**
     * A name and a value reported while the request is processed.
     */
    public static class Detail {

        private final String name;
        private final String value;

        public Detail(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * An MDX statement of the request and the schema it runs against.
     */
    public static class MdxDetail extends Detail {

        @Nullable
        private final String schema;

        public MdxDetail(String name, @Nullable String schema, String mdx) {
            super(name, mdx);
            this.schema = schema;
        }

        @Nullable
        public String getSchema() {
            return schema;
        }
    }
}
