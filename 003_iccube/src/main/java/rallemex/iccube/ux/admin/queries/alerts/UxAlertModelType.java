/*
 * Describes the editable fields of an alert job definition for the UI model layer, arranged into
 * five groups: general, trigger, MDX, e-mail and SMS. doSetupProperties registers each field of
 * IcCubeSchedulerAlertJobDefinition through addProperty, attaching completion or file-chooser
 * actions where a value is picked from the server. Attachment-related fields are tied to the
 * ATTACHMENT_TYPE field. The page size and orientation choices depend on whether a print service
 * is configured.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.iccube.server.print.IcCubePrintComponentConfiguration;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;
import rallemex.iccube.server.request.processor.print.paper.IcCubePaperSizes;
import rallemex.iccube.server.scheduler.definition.AlertAttachmentType;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerAlertJobDefinition;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerTriggerModelType;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxScheduledJobModelType;
import rallemex.iccube.ux.builder.queries.fs.UxFileChooserNodeType;
import rallemex.iccube.ux.builder.queries.fs.UxFileChooserQueryMeta;
import rallemex.iccube.ux.common.field.UxFieldEditorMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxAlertModelType extends UxModelType<IcCubeSchedulerAlertJobDefinition> {

    /**
     * Group keys passed to addProperty to place each field; fields sharing a key are registered
     * into the same group.
     */
    public static final String GROUP_GENERAL = "group.alertGeneral";
    public static final String GROUP_TRIGGER = "group.alertTrigger";
    public static final String GROUP_MDX = "group.alertMdx";
    public static final String GROUP_EMAIL = "group.alertEMail";
    public static final String GROUP_SMS = "group.alertSMS";

    /**
     * Registers the model under the name "alert" for the IcCubeSchedulerAlertJobDefinition class.
     */
    public UxAlertModelType() {
        super("alert", IcCubeSchedulerAlertJobDefinition.class);
    }

    /**
     * Neither the model nor its owner is read here, so the same fields are registered whether or
     * not an existing alert is being shown.
     */
    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable IcCubeSchedulerAlertJobDefinition model) {
        UxBabylonService babylon = context.getUxBabylonService();

        // UUID, description, enabled and continue-on-error come from the shared job definition
        // constants, while the alert name comes from the alert subclass.
        addProperty(context, GROUP_GENERAL, IcCubeSchedulerJobDefinition.UUID_, UxFieldTypes.STRING, true, true, true);
        addProperty(context, GROUP_GENERAL, IcCubeSchedulerAlertJobDefinition.ALERT_NAME, UxFieldTypes.STRING, true, false, true);
        addProperty(context, GROUP_GENERAL, IcCubeSchedulerJobDefinition.DESCRIPTION, UxFieldTypes.STRING, true, false, true);
        // The scheduled info field is itself a nested model built by UxScheduledJobModelType,
        // matching the UxScheduledJob that UxAlertQuery sets on the alert before converting it.
        addProperty(context, GROUP_GENERAL, IcCubeSchedulerJobDefinition.SCHEDULED_INFO, UxScheduledJobModelType.create(context), false, true, true, false);
        addProperty(context, GROUP_GENERAL, IcCubeSchedulerJobDefinition.ENABLED, UxFieldTypes.BOOLEAN, true, false, false);
        addProperty(context, GROUP_GENERAL, IcCubeSchedulerJobDefinition.CONTINUE_ON_ERROR, UxFieldTypes.BOOLEAN, true, false, false);

        // The trigger model is built for the ALERTS scheduler kind, the same kind UxAlertQuery
        // uses to fetch the alert.
        addProperty(context, GROUP_TRIGGER, IcCubeSchedulerJobDefinition.TRIGGER, UxAbstractSchedulerTriggerModelType.create(context, IcCubeSchedulerKind.ALERTS), true, false, true);

        // Role and schema names carry completion actions, of type role and deployedSchema
        // respectively, and pass one more boolean than the plain fields.
        addProperty(context, GROUP_MDX, IcCubeSchedulerAlertJobDefinition.ROLE_NAME,
                UxFieldTypes.STRING, UxCompleteQueryMeta.createAction(context, UxCompletionType.role), true, true, false, true);
        addProperty(context, GROUP_MDX, IcCubeSchedulerAlertJobDefinition.LOCALE, UxFieldTypes.LOCALE(babylon), true, false, false);
        addProperty(context, GROUP_MDX, IcCubeSchedulerAlertJobDefinition.SCHEMA_NAME,
                UxFieldTypes.STRING, UxCompleteQueryMeta.createAction(context, UxCompletionType.deployedSchema), true, true, false, true);
        addProperty(context, GROUP_MDX, IcCubeSchedulerAlertJobDefinition.ALERT_CUBE_NAME, UxFieldTypes.STRING, true, false, false);
        addProperty(context, GROUP_MDX, IcCubeSchedulerAlertJobDefinition.ALERT_STATEMENT, UxFieldTypes.STRING, true, false, true);

        addProperty(context, GROUP_EMAIL, IcCubeSchedulerAlertJobDefinition.TO_ADDRESSES, UxFieldTypes.STRING, true, false, false);
        addProperty(context, GROUP_EMAIL, IcCubeSchedulerAlertJobDefinition.SUBJECT, UxFieldTypes.STRING, true, false, false);
        // Both message bodies use a TEXT field with a preview editor created with 3, unlike the
        // single STRING fields around them.
        addProperty(context, GROUP_EMAIL, IcCubeSchedulerAlertJobDefinition.BODY, UxFieldTypes.TEXT, UxFieldEditorMeta.createForPreview(3), true, false, false);
        addProperty(context, GROUP_EMAIL, IcCubeSchedulerAlertJobDefinition.TO_ADDRESSES_ON_ERROR, UxFieldTypes.STRING, true, false, false);
        addProperty(context, GROUP_EMAIL, IcCubeSchedulerAlertJobDefinition.SUBJECT_ON_ERROR, UxFieldTypes.STRING, true, false, false);
        addProperty(context, GROUP_EMAIL, IcCubeSchedulerAlertJobDefinition.BODY_ON_ERROR, UxFieldTypes.TEXT, UxFieldEditorMeta.createForPreview(3), true, false, false);
        addProperty(context, GROUP_EMAIL, IcCubeSchedulerAlertJobDefinition.ATTACHMENT_TYPE, UxFieldTypes.ENUM(babylon, AlertAttachmentType.class), true, false, false);
        // From here the attachment fields pass ATTACHMENT_TYPE and a value instead of the boolean
        // flags. The PDF report and its timeout use the "$ic3-not-null$" marker, the file name,
        // page size and orientation use AlertAttachmentType.PDF, and the widget fields use
        // AlertAttachmentType.WIDGET.
        addProperty(context, GROUP_EMAIL, IcCubeSchedulerAlertJobDefinition.V8_REPORT_PDF, UxFieldTypes.FILE,
                UxFileChooserQueryMeta.createActionForDashboard(context, UxFileChooserNodeType.File),
                IcCubeSchedulerAlertJobDefinition.ATTACHMENT_TYPE, "$ic3-not-null$", false);
        addProperty(context, GROUP_EMAIL, IcCubeSchedulerAlertJobDefinition.V8_REPORT_PDF_TIMEOUT, UxFieldTypes.INTEGER, IcCubeSchedulerAlertJobDefinition.ATTACHMENT_TYPE, "$ic3-not-null$", false);
        addProperty(context, GROUP_EMAIL, IcCubeSchedulerAlertJobDefinition.V8_FILE_NAME, UxFieldTypes.STRING, IcCubeSchedulerAlertJobDefinition.ATTACHMENT_TYPE, AlertAttachmentType.PDF);
        // The print service may be absent; then both page size and orientation are offered as
        // empty choice lists.
        final IcCubePrintService printService = context.getApplicationContext().getPrintService();

        List<String> pageSizeValues = new ArrayList<>();
        if (printService != null) {
            final IcCubePrintComponentConfiguration configuration = printService.getConfiguration();
            final IcCubePaperSizes paperSizes = configuration.getPaperSizes();
            // With a print service but no paper sizes configured, the size list stays empty while
            // orientations still get Portrait and Landscape.
            if (paperSizes != null)
                pageSizeValues.addAll(paperSizes.getNames());
        }
        addProperty(context, GROUP_EMAIL, IcCubeSchedulerAlertJobDefinition.V8_PAGE_SIZE,
                UxFieldTypes.ENUMERABLE(babylon, String.class, pageSizeValues), IcCubeSchedulerAlertJobDefinition.ATTACHMENT_TYPE, AlertAttachmentType.PDF);

        List<String> pageOrientationValues = new ArrayList<>();
        if (printService != null) {
            pageOrientationValues.add("Portrait");
            pageOrientationValues.add("Landscape");
        }
        addProperty(context, GROUP_EMAIL, IcCubeSchedulerAlertJobDefinition.V8_PAGE_ORIENTATION,
                UxFieldTypes.ENUMERABLE(babylon, String.class, pageOrientationValues), IcCubeSchedulerAlertJobDefinition.ATTACHMENT_TYPE, AlertAttachmentType.PDF);

        addProperty(context, GROUP_EMAIL, IcCubeSchedulerAlertJobDefinition.V8_REPORT_WIDGET_FILE_NAME, UxFieldTypes.STRING, IcCubeSchedulerAlertJobDefinition.ATTACHMENT_TYPE, AlertAttachmentType.WIDGET);
        addProperty(context, GROUP_EMAIL, IcCubeSchedulerAlertJobDefinition.V8_REPORT_WIDGET, UxFieldTypes.STRING, IcCubeSchedulerAlertJobDefinition.ATTACHMENT_TYPE, AlertAttachmentType.WIDGET);
        // Widget exports are limited to the two fixed choices XLSX and CSV.
        List<String> widgetExportTypeValues = Arrays.asList("XLSX", "CSV");
        addProperty(context, GROUP_EMAIL, IcCubeSchedulerAlertJobDefinition.V8_REPORT_WIDGET_EXPORT_TYPE,
                UxFieldTypes.ENUMERABLE(babylon, String.class, widgetExportTypeValues), IcCubeSchedulerAlertJobDefinition.ATTACHMENT_TYPE, AlertAttachmentType.WIDGET);

        // The SMS fields follow the e-mail pattern with normal and on-error recipients and texts.
        // The texts pass one more boolean than the recipients, and the SMS report is picked with
        // the dashboard file chooser.
        addProperty(context, GROUP_SMS, IcCubeSchedulerAlertJobDefinition.SMS_TO_PHONES, UxFieldTypes.STRING, true, false, false);
        addProperty(context, GROUP_SMS, IcCubeSchedulerAlertJobDefinition.SMS_TEXT, UxFieldTypes.STRING, true, true, false, false);
        addProperty(context, GROUP_SMS, IcCubeSchedulerAlertJobDefinition.SMS_TO_PHONES_ON_ERROR, UxFieldTypes.STRING, true, false, false);
        addProperty(context, GROUP_SMS, IcCubeSchedulerAlertJobDefinition.SMS_TEXT_ON_ERROR, UxFieldTypes.STRING, true, true, false, false);
        addProperty(context, GROUP_SMS, IcCubeSchedulerAlertJobDefinition.SMS_REPORT, UxFieldTypes.FILE,
                UxFileChooserQueryMeta.createActionForDashboard(context, UxFileChooserNodeType.File), true, true, false, false);
    }
}
