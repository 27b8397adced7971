/*
 * Base class for reply payloads. Each instance gets a random uuid and a meta object that records
 * the concrete subclass name and the current use case. Callers attach apps, use cases, warnings
 * and notices through the attach methods. Use-case queries are delegated to that meta.
 * toRestFormat nulls most of these fields, so every method that reads meta must be called before
 * it.
 */
package rallemex.iccube.ux.common.reply.payload;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.ux.UxRestReplyPayload;
import rallemex.iccube.ux.builder.model.UxExtraNavigationTree;
import rallemex.iccube.ux.common.app.UxApp;
import rallemex.iccube.ux.common.usecase.UxUseCase;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public abstract class UxReplyPayload implements UxRestReplyPayload {

    /**
     * A fresh random value for each instance; toRestFormat sets it to null.
     */
    private String                   uuid = UUID.randomUUID().toString();
    /**
     * Set by both constructors; toRestFormat sets it to null, and every method that delegates to
     * meta then fails with a NullPointerException.
     */
    protected UxReplyPayloadMeta     meta;
    @Nullable
    protected UxReplyOOM             licenseExpiryWarning;
    @Nullable
    protected String                 systemAnnouncement;
    @Nullable
    protected UxReplyOOM             oom;
    @Nullable
    protected String                 appTitle;
    @Nullable
    protected UxUseCase              appTitleUC;
    @Nullable
    protected List<UxApp>            apps;
    @Nullable
    protected UxUseCases             useCases;
    @Nullable
    protected UxReplyPayloadWarning  warning;

    /**
     * getClass() returns the runtime subclass, so meta records a name such as
     * UxPropertyTableReplyPayload rather than this abstract class.
     */
    public UxReplyPayload() {
        meta = new UxReplyPayloadMeta(getClass());
    }

    /**
     * A null or blank value is stored as null by the meta constructor, so a later
     * attachUseCaseAdditionalInfo can still set it.
     */
    public UxReplyPayload(@Nullable String useCaseAdditionalInfo) {
        meta = new UxReplyPayloadMeta(getClass(), useCaseAdditionalInfo);
    }

    /**
     * Defaults here are false, null and false; subclasses override them to report MDX errors,
     * schema status or special floating-point output.
     */
    public boolean isMdxOnError() {
        return false;
    }

    @Nullable
    public OlapSchemaLifeCycleStatus extractSchemaLifeCycleStatus() {
        return null;
    }

    public boolean isForSchemaDefRevisions() {
        return meta.isForSchemaDefRevisions();
    }

    public void attachApps(List<UxApp> apps) {
        this.apps = apps;
    }

    public void attachWarning(@Nullable UxReplyPayloadWarning warning) {
        this.warning = warning;
    }

    /**
     * A null appTitle keeps any earlier title. useCases is replaced by a new wrapper on every
     * call, even when the list is null.
     */
    public void attachUseCases(@Nullable String appTitle, List<UxUseCase> useCases, @Nullable UxExtraNavigationTree extraNavigation) {
        if (appTitle != null) {
            this.appTitle = appTitle;
        }
        this.useCases = new UxUseCases(useCases, extraNavigation);
    }

    /**
     * The meta keeps the first non-blank value it received, so this call has no effect once a
     * value is set.
     */
    public void attachUseCaseAdditionalInfo(String useCaseAdditionalInfo) {
        meta.attachUseCaseAdditionalInfo(useCaseAdditionalInfo);
    }

    public void attachUseCase(UxUseCase useCase) {
        meta.attachUseCase(useCase);
    }

    /**
     * Wrapped in the same holder type that attachOOM uses.
     */
    public void attachLicenseExpiryWarning(String info) {
        this.licenseExpiryWarning = new UxReplyOOM(info);
    }

    public void attachOOM(String info) {
        this.oom = new UxReplyOOM(info);
    }

    public void attachSystemAnnouncement(String announcement) {
        this.systemAnnouncement = announcement;
    }

    public boolean hasUseCase() {
        return meta.hasUseCase();
    }

    @Nullable
    public UxUseCase currentUseCase() {
        return meta.currentUseCase();
    }

    public boolean isCurrentUseCaseWithSemanticLayerExtraNavigation() {
        return meta.isCurrentUseCaseWithSemanticLayerExtraNavigation();
    }

    public boolean isCurrentUseCaseWithMeasuresExtraNavigation() {
        return meta.isCurrentUseCaseWithMeasuresExtraNavigation();
    }

    @Nullable
    public String getSystemAnnouncement() {
        return systemAnnouncement;
    }

    public boolean serializeSpecialFloatingPointValues() {
        return false;
    }

    /**
     * Clears uuid, meta, oom, systemAnnouncement, appTitle, apps and useCases, then returns this
     * same object. licenseExpiryWarning, appTitleUC and warning are kept.
     */
    public UxRestReplyPayload toRestFormat() {
        this.uuid = null;
        this.meta = null;
        this.oom = null;
        this.systemAnnouncement = null;
        this.appTitle = null;
        this.apps = null;
        this.useCases = null;
        return this;
    }

    /**
     * Hook for subclasses that hold resources; the base version does nothing.
     */
    public void release() {
        // nothing
    }

}
