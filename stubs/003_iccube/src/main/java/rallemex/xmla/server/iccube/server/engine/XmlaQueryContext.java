// Stand-in for the XMLA engine's XmlaQueryContext: the engine is not part of this build.
package rallemex.xmla.server.iccube.server.engine;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import rallemex.common.xmla.CdXmlaCaller;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.mdx.ICompilationInfo;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;

/**
 * What an XMLA request runs with: its session, the caller, the engine request context and, once
 * known, the compiled MDX and the schema definition file.
 */
public class XmlaQueryContext {

    @Nullable
    private final XmlaQuerySessionContext sessionContext;
    private final IOlapPermissionsService permissionsService;
    private final XmlaServerProxy xmlaEngine;
    private final Map<String, String[]> httpParameters;
    private final CdXmlaCaller xmlaCaller;
    @Nullable
    private OlapEngineRequestContext olapEngineRequestContext;
    @Nullable
    private ICompilationInfo mdxCompilationInfo;
    @Nullable
    private File schemaFactoryFile;

    public XmlaQueryContext(@Nullable final XmlaQuerySessionContext sessionContext, final IOlapPermissionsService permissionsService,
                            final XmlaServerProxy xmlaEngine, final Map<String, String[]> httpParameters, final CdXmlaCaller xmlaCaller) {
        this.sessionContext = sessionContext;
        this.permissionsService = permissionsService;
        this.xmlaEngine = xmlaEngine;
        this.httpParameters = httpParameters;
        this.xmlaCaller = xmlaCaller;
    }

    public XmlaServerProxy getXmlaEngine() {
        return xmlaEngine;
    }

    public CdXmlaCaller getXmlaCaller() {
        return xmlaCaller;
    }

    @Nullable
    public OlapEngineRequestContext getOlapEngineRequestContext() {
        return olapEngineRequestContext;
    }

    public void setOlapEngineRequestContext(final OlapEngineRequestContext olapEngineRequestContext) {
        this.olapEngineRequestContext = olapEngineRequestContext;
    }

    public void setMdxCompilationInfo(final ICompilationInfo mdxCompilationInfo) {
        this.mdxCompilationInfo = mdxCompilationInfo;
    }

    public void setSchemaFactoryFile(final File schemaFactoryFile) {
        this.schemaFactoryFile = schemaFactoryFile;
    }
}
