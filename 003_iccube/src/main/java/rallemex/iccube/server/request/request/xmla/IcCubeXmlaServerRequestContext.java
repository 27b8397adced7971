/*
 * Request context for one XMLA request; it creates the reply from the request and keeps the
 * XmlaQueryContext, which supplies the caller and later receives the MDX compilation info.
 */
package rallemex.iccube.server.request.request.xmla;

import rallemex.iccube.olap.component.mdx.ICompilationInfo;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.xmla.server.iccube.server.engine.XmlaQueryContext;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class IcCubeXmlaServerRequestContext
    extends IcCubeServerRequestContext<IcCubeXmlaServerRequest, IcCubeXmlaServerRequestReply> {

    private final IcCubeXmlaServerRequestReply reply;
    private final XmlaQueryContext xmlaQueryContext;

    public IcCubeXmlaServerRequestContext(IcCubeServerSessionContext sessionContext, XmlaQueryContext xmlaQueryContext,
                                          IcCubeXmlaServerRequest request, @Nullable Locale locale) {
        // The common context gets the caller from the query context and the prepare-mode flag from
        // the request, so both must be set before construction.
        super(sessionContext, request, locale,
            xmlaQueryContext.getXmlaCaller(), request.isExecutionModePrepare());
        this.reply = new IcCubeXmlaServerRequestReply(request);
        this.xmlaQueryContext = xmlaQueryContext;
    }

    @Override
    public IcCubeXmlaServerRequestReply getRequestReply() {
        return reply;
    }

    public XmlaQueryContext getXmlaQueryContext() {
        return xmlaQueryContext;
    }

    /**
     * The info is stored on the XmlaQueryContext rather than on this object, so every holder of
     * that query context sees it.
     */
    public void setMdxCompilationInfo(ICompilationInfo compilationInfo) {
        IcCubeXmlaServerRequestContext.this.xmlaQueryContext.setMdxCompilationInfo(
            compilationInfo
        );
    }

}
