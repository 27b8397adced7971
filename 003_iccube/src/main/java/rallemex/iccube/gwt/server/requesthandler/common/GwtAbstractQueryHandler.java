/*
 * Provides the common entry point for GWT request handlers: handle first checks the request
 * against the application permissions, and only then runs the subclass's handleImpl. The check
 * goes through a processor that each subclass supplies. Checked or runtime authorization
 * exceptions from it become an AuthorizationExpectedServerException, built from the error's string
 * form and its babylon-rendered message. Static and protected helpers turn error locations into
 * MDX ranges, and contextual errors into validation messages, optionally with Java compilation
 * details for the UI.
 */
package rallemex.iccube.gwt.server.requesthandler.common;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdErrorLocation;
import rallemex.common.javacompiler.CompilationException;
import rallemex.common.mdx.scanner.CdMdxTokenLocationRange;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationRuntimeException;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.builder.errors.OlapBuilderJavaCompilationError;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.contextual.OlapContextualErrorLocation;
import rallemex.iccube.gwt.base.shared.comm.request.GwtAbstractQuery;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.base.shared.model.mdx.GwtMdxQueryRange;
import rallemex.iccube.gwt.base.shared.model.mdx.GwtMdxQueryRangeRegion;
import rallemex.iccube.gwt.base.shared.model.validation.GwtJavaNativeError;
import rallemex.iccube.gwt.base.shared.model.validation.GwtJavaNativeErrors;
import rallemex.iccube.gwt.base.shared.model.validation.GwtValidationMessage;
import rallemex.iccube.gwt.base.shared.model.validation.GwtValidationResult;
import rallemex.iccube.gwt.shared.portlets.builder.exceptions.AuthorizationExpectedServerException;
import rallemex.iccube.mdx.parser.exception.MdxParserTokenLocationRange;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.eval.instr.OlapInstrLocationRange;
import rallemex.iccube.olap.eval.instr.OlapInstrLocationRanges;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class GwtAbstractQueryHandler<REQUEST extends GwtAbstractQuery<REPLY>, REPLY extends GwtInfo> implements GwtQueryHandler<REQUEST, REPLY> {

    // Members

    public static final Logger LOGGER = OlapLoggers.GWT_REQUEST;

    // Functions

    @Override
    public final REPLY handle(IcCubeGwtServerRequestContext requestContext, REQUEST request) {
        // Permissions are read per request from its engine request context. handle is final, so no
        // subclass can reach handleImpl without passing the authorization step.
        OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
        OlapRoleApplicationPermissions permissions = olapEngineRequestContext.getApplicationPermissions();

        // Ok
        assertRequestAuthorized(requestContext, permissions, request);

        // Ok
        return handleImpl(requestContext, request);
    }

    // ... Internals

    protected final void assertRequestAuthorized(IcCubeServerRequestContext requestContext, OlapRoleApplicationPermissions permissions, REQUEST request) throws AuthorizationExpectedServerException {
        try {
            // Subclasses supply the processor as a raw type, so it is cast to the request type
            // here; createAssertRequestAuthorizedProcessor is called once per check.
            AssertProcessor<REQUEST> processor = (AssertProcessor<REQUEST>) createAssertRequestAuthorizedProcessor();

            // Ok
            processor.assertRequestAuthorized(requestContext, request, permissions);
        } catch (OlapRoleAuthorizationException ex) {
            // The checked and the runtime authorization exceptions are converted the same way, so
            // callers only see AuthorizationExpectedServerException; any other exception passes
            // through unchanged.
            throw createExpectedAuthorizationException(requestContext, ex);
        } catch (OlapRoleAuthorizationRuntimeException ex) {
            throw createExpectedAuthorizationException(requestContext, ex);
        }
    }

    /**
     * Protected and non-final, so subclasses can change how checked authorization failures are
     * reported; the runtime variant below is private.
     */
    protected AuthorizationExpectedServerException createExpectedAuthorizationException(IcCubeServerRequestContext requestContext, OlapRoleAuthorizationException ex) {
        OlapBabylonService babylon = requestContext.getBabylonService();
        CdError error = ex.getError();

        // The first argument is null; the error's toString goes second and its babylon-rendered
        // message third.
        return new AuthorizationExpectedServerException(null, error.toString(), error.asMessage(babylon));
    }

    private AuthorizationExpectedServerException createExpectedAuthorizationException(IcCubeServerRequestContext requestContext, OlapRoleAuthorizationRuntimeException ex) {
        OlapBabylonService babylon = requestContext.getBabylonService();
        CdError error = ex.getError();

        return new AuthorizationExpectedServerException(null, error.toString(), error.asMessage(babylon));
    }

    /**
     * Raw return type; the returned processor must accept this handler's REQUEST type because of
     * the cast in assertRequestAuthorized.
     */
    protected abstract AssertProcessor createAssertRequestAuthorizedProcessor();

    protected abstract REPLY handleImpl(IcCubeGwtServerRequestContext requestContext, REQUEST request);

    // Functions

    @Nullable
    public static GwtMdxQueryRange createMdxRange(@Nullable CdErrorLocation location) {
        // Maps each known location kind to a range; a null location or any other kind gives null.
        // The three single-range kinds copy hash, from, to and line number.
        // OlapInstrLocationRanges becomes one region per range, in list order.
        if (location == null) {
            return null;
        }

        if (location instanceof CdMdxTokenLocationRange) {
            CdMdxTokenLocationRange tokenLocation = (CdMdxTokenLocationRange) location;

            return new GwtMdxQueryRange(tokenLocation.mdxHash(), tokenLocation.from(), tokenLocation.to(),
                    tokenLocation.lineNumber());
        } else if (location instanceof MdxParserTokenLocationRange) {
            MdxParserTokenLocationRange parserTokenLocation = (MdxParserTokenLocationRange) location;

            return new GwtMdxQueryRange(parserTokenLocation.mdxHash(), parserTokenLocation.from(), parserTokenLocation.to(),
                    parserTokenLocation.lineNumber());
        } else if (location instanceof OlapInstrLocationRange) {
            OlapInstrLocationRange instrLocation = (OlapInstrLocationRange) location;

            return new GwtMdxQueryRange(instrLocation.mdxHash(), instrLocation.from(), instrLocation.to(),
                    instrLocation.lineNumber());
        } else if (location instanceof OlapInstrLocationRanges) {
            OlapInstrLocationRanges instrLocations = (OlapInstrLocationRanges) location;
            List<OlapInstrLocationRange> ranges = instrLocations.getRanges();

            // One region slot per range; an empty ranges list yields a range with zero regions,
            // which setupValidationMessage leaves without a line suffix.
            GwtMdxQueryRangeRegion[] regions = new GwtMdxQueryRangeRegion[ranges.size()];
            for (int idx = 0; idx < regions.length; idx++) {
                OlapInstrLocationRange range = ranges.get(idx);
                regions[idx] = new GwtMdxQueryRangeRegion(range.mdxHash(), range.from(), range.to(), range.lineNumber());
            }

            return new GwtMdxQueryRange(instrLocations.mdxHash(), regions);
        }

        return null;
    }

    /**
     * Builds one message per error in list order; a null list gives a result with no messages
     * rather than failing.
     */
    protected GwtValidationResult setupValidationModel(IcCubeGwtServerRequestContext requestContext,
                                                       boolean forUI,
                                                       List<? extends OlapContextualError> errors) {
        List<GwtValidationMessage> engineErrors = new ArrayList<>();

        if (errors != null) {
            for (OlapContextualError error : errors) {
                engineErrors.add(setupValidationMessage(requestContext, forUI, error));
            }
        }

        return new GwtValidationResult(engineErrors);
    }

    protected GwtValidationResult setupValidationModel(IcCubeGwtServerRequestContext requestContext,
                                                       List<? extends OlapContextualError> errors) {
        // forUI is passed as false, so this overload never attaches Java compilation details.
        return setupValidationModel(requestContext, false, errors);
    }


    protected GwtValidationMessage setupValidationMessage(IcCubeGwtServerRequestContext requestContext,
                                                          boolean forUI, OlapContextualError error) {
        // Stays null unless forUI is set and the error is a Java compilation error;
        // withJavaNativeErrors receives it either way.
        GwtJavaNativeErrors javaNativeErrors = null;


        if (forUI && error instanceof OlapBuilderJavaCompilationError) {
            OlapBuilderJavaCompilationError javaError = (OlapBuilderJavaCompilationError) error;

            String sourceCode = javaError.getSource();
            // Each compiler error keeps its line, start and end positions and message, and the
            // full source is sent along with them.
            List<CompilationException.Error> compilationErrors = javaError.getCompilationError().getErrors();

            List<GwtJavaNativeError> errors = new ArrayList<>();
            for (CompilationException.Error compilationError : compilationErrors) {
                errors.add(new GwtJavaNativeError(compilationError.getLineNumber(), compilationError.getStartPosition(),
                        compilationError.getEndPosition(), compilationError.getErrorMessage()));
            }

            javaNativeErrors = new GwtJavaNativeErrors(sourceCode, errors);
        }

        String errCode = error.getCode().getValue();
        String errMessage = error.asMessage(requestContext.getBabylonService());
        OlapContextualErrorLocation location = error.getLocation();

        GwtValidationMessage validationMessage;
        // Without a location the message has neither path nor range, even if the error carries an
        // error range.
        if (location == null) {
            validationMessage = new GwtValidationMessage(errCode, errMessage);
        } else {
            String contextualPathAsString;

            String[] contextualPath = location.asXmlPath();
            // A null or empty XML path gives an empty path string, so the babylon rendering is
            // only used when there is a path.
            if (contextualPath == null || contextualPath.length == 0) {
                contextualPathAsString = "";
            } else {
                contextualPathAsString = location.asString(requestContext.getBabylonService());
            }

            // The range comes from the error's own error range, not from its location, and is null
            // for unsupported location kinds.
            GwtMdxQueryRange range = createMdxRange(error.getErrorRange());

            String contextualPathWithLine = contextualPathAsString;
            if (range != null) {
                // Only multi-region ranges carry regions; the line of the first region is
                // appended when the array is not empty.
                GwtMdxQueryRangeRegion[] regions = range.getRegions();
                if (regions != null && regions.length > 0) {
                    GwtMdxQueryRangeRegion firstRegion = regions[0];
                    int lineNumber = firstRegion.lineNumber;

                    contextualPathWithLine += ".line." + lineNumber;
                }
            }

            validationMessage = new GwtValidationMessage(errCode, errMessage, contextualPathWithLine, range);
        }

        // Attaches the Java errors built above, which may be null.
        return validationMessage.withJavaNativeErrors(javaNativeErrors);
    }

    // Internal classes

    protected interface AssertProcessor<REQUEST> {
        /**
         * Implementations signal denial by throwing; assertRequestAuthorized also catches the
         * runtime authorization exception.
         */
        void assertRequestAuthorized(IcCubeServerRequestContext requestContext, REQUEST request, OlapRoleApplicationPermissions permissions) throws OlapRoleAuthorizationException;
    }
}
