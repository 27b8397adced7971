/*
 * Locates the web reporting HTML templates in the docs repository and reads information from them.
 * A static check maps a servlet path and path info to an OlapReportHtmlInfo for the known report
 * pages. Template URLs are built from repository node names, with help pages under one folder and
 * app pages under another. The index.html found there is either returned as lines or parsed for
 * the dashboards version. A report's UUID path can also be turned into a simple path relative to
 * the report data root.
 */
package rallemex.iccube.gwt.server.reporting.repository.common;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.component.template.OlapReportHtmlInfo;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsDoc;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsDocFile;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsEntity;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsSessionR;
import rallemex.iccube.gwt.server.reporting.repository.reporting.OlapDocsReportHelper;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.runtime.OlapRuntimeDashboardsVersion;
import rallemex.iccube.server.repository.Node;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class OlapDocsWebReportingHelper {
    private final OlapDocsRepository docs;

    public OlapDocsWebReportingHelper(OlapDocsRepository docs) {
        this.docs = docs;
    }

    @Nullable
    public static OlapReportHtmlInfo isReportPathInfo(String servletPath,
                                                      @Nullable String pathInfo) {
        // Missing or blank path info never selects a page.
        if (pathInfo == null || CdStringUtils.isNullOrBlank(pathInfo)) {
            return null;
        }

        // Only this servlet path combined with one of the listed page names is recognised; any
        // other combination, such as /icCube/report with /unknown, gives null.
        if (servletPath.equals("/icCube/report")) {
            if (pathInfo.equals("/console")
                    || pathInfo.equals("/editor")
                    || pathInfo.equals("/chat")
                    || pathInfo.equals("/viewer")
                    || pathInfo.equals("/admin")
                    || pathInfo.equals("/appEditor")
                    || pathInfo.equals("/appViewer")
                    || pathInfo.equals("/gadgetEditor")
                    || pathInfo.equals("/mdxConsole")
                    || pathInfo.equals("/help")) {
                // The third flag is set only for the /help page.
                return new OlapReportHtmlInfo(true, false, pathInfo.equals("/help"));
            }
        }

        return null;
    }

    private static String getReportHtmlTemplateUrlMF(boolean help) {
        return getReportHtmlTemplateParentUrlMF(help);
    }

    /**
     * Gives a path with no trailing slash: the report folder followed by the help folder name when
     * help is true, and by the app folder name otherwise.
     */
    private static String getReportHtmlTemplateParentUrlMF(boolean help) {
        if (help) {
            return "/" + OlapDocsRepository.NODE_IC3_REPORT_NAME_MF
                    + "/" + OlapDocsRepository.NODE_IC3_REPORT_HELP_NAME;
        }
        return "/" + OlapDocsRepository.NODE_IC3_REPORT_NAME_MF
                + "/" + OlapDocsRepository.NODE_IC3_REPORT_APP_NAME;
    }

    /**
     * A UUID path below the report data root is made relative to that root, for example
     * folder/report plus the report extension, which is then trimmed to folder/report. Runtime
     * failures in the path computation are rethrown as OlapDocsErrorException.
     */
    public static String asPathFromReportRootData(OlapDocsSessionR session,
                                                  OlapPath pathUUID) throws OlapDocsErrorException {
        try {
            Node<?> node = session.getNodeRootReportData();
            OlapPath pathR = node.getPath();
            OlapPath pathFromRoot = pathUUID.relativeTo(pathR);
            String pathS = pathFromRoot.toSimplePath();

            // Only a trailing extension is removed; a path without it is returned unchanged.
            if (pathS.endsWith(OlapDocsReportHelper.REPORT_EXTENSION.getName())) {
                pathS = pathS.substring(0, pathS.length() - OlapDocsReportHelper.REPORT_EXTENSION.length());
            }

            return pathS;
        } catch (RuntimeException ex) {
            throw new OlapDocsErrorException(ex);
        }
    }

    /**
     * Reads the app template's index.html and parses the version from its content. A repository
     * error is logged and yields null, and so does an entity that is not a document.
     */
    @Nullable
    public OlapRuntimeDashboardsVersion getDashboardsVersion(OlapDocsSessionR session) {
        OlapRuntimeDashboardsVersion version = null;

        try {
            // The slash is added here because the parent URL has none.
            String url = getReportHtmlTemplateParentUrlMF(false) + "/" + "index.html";
            OlapDocsEntity entity = this.docs.retrieveEntityByUrl(session, url);
            if (entity instanceof OlapDocsDoc) {
                version = getDashboardVersion((OlapDocsDoc) entity);
            }
        } catch (OlapDocsErrorException ex) {
            OlapLoggers.DOC_REPOSITORY.error("[docs] could not retrieve the Web Dashboards version", ex);
        }

        return version;
    }

    @Nullable
    public OlapRuntimeDashboardsVersion getDashboardVersion(OlapDocsDoc entity) throws OlapDocsErrorException {
        OlapDocsDoc doc = entity;
        OlapDocsDocFile file = doc.getDocFile();
        List<String> lines = file.getContentAsLines();
        // Parsing works on the file content split into lines.
        OlapRuntimeDashboardsVersion version = OlapRuntimeDashboardsVersion.parse(lines);
        return version;
    }

    @Nullable
    public List<String> getReportHtmlTemplateMF(OlapDocsSessionR session,
                                                boolean dev,
                                                boolean help) throws OlapDocsErrorException {
        // The normalised path always ends with a slash, so index.html can be appended directly.
        String path = getTemplatePathMF(help);
        String url = path + "index.html";

        if (OlapLoggers.DOC_REPOSITORY.isDebugEnabled()) {
            OlapLoggers.DOC_REPOSITORY.debug("[docs] report index.html [" + url + "]");
        }

        OlapDocsEntity entity = this.docs.retrieveEntityByUrl(session, url);
        // A URL that resolves to anything other than a document gives null.
        if (entity instanceof OlapDocsDoc) {
            OlapDocsDoc doc = (OlapDocsDoc) entity;
            OlapDocsDocFile file = doc.getDocFile();
            // Tenant cache busting is requested on the file before its lines are read and
            // returned.
            file.performRequireTenantCacheBusting(doc);
            List<String> lines = file.getContentAsLines();
            return lines;
        }
        return null;
    }

    /**
     * Ensures both a leading and a trailing slash, so /a/b becomes /a/b/ and a/b/ becomes /a/b/.
     */
    private String getTemplatePathMF(boolean help) {
        String path = getReportHtmlTemplateUrlMF(help);
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.endsWith("/")) {
            path = path + "/";
        }

        return path;
    }
}
