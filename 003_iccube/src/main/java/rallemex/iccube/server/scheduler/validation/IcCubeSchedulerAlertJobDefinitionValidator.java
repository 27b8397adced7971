/*
 * Checks an alert job definition after the inherited job checks: schema, alert name and statement
 * must be non-blank, then the e-mail and SMS notification groups are validated independently. A
 * group is validated only when at least one of its fields is filled, as decided by hasField, and
 * its required fields must then be non-blank. Address and phone lists that parse are stored back
 * on the definition as parsed arrays. Lists that fail to parse add an error and leave the parsed
 * value unset. If neither group has any field, a missing-target error is added.
 */
package rallemex.iccube.server.scheduler.validation;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.notification.OlapPhoneNumber;
import rallemex.iccube.notification.OlapPhoneNumberException;
import rallemex.iccube.server.scheduler.definition.AlertAttachmentType;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerAlertJobDefinition;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerDefinition;
import rallemex.iccube.server.scheduler.definition.trigger.IcCubeSchedulerTriggerDefinition;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scheduling alert definition validator.
 */
public class IcCubeSchedulerAlertJobDefinitionValidator extends IcCubeSchedulerJobDefinitionValidator<IcCubeSchedulerAlertJobDefinition> {

   /**
    * {@inheritDoc}
    */
   @Override
   protected void doValidate(@NotNull IcCubeSchedulerDefinitionValidationContext context, @Nullable IcCubeSchedulerDefinition owner, @NotNull IcCubeSchedulerAlertJobDefinition me) {
      super.doValidate(context, owner, me);

      // The boolean results are ignored here; each failure is only recorded in the context and
      // checking continues, so every problem is reported in one pass.
      validateNotBlankField(context, IcCubeSchedulerAlertJobDefinition.SCHEMA_NAME, me.getSchemaName());
      validateNotBlankField(context, IcCubeSchedulerAlertJobDefinition.ALERT_NAME, me.getAlertName());
      validateNotBlankField(context, IcCubeSchedulerAlertJobDefinition.ALERT_STATEMENT, me.getAlertStatement());

      // Both groups are always evaluated, not short-circuited, so errors from the e-mail and SMS
      // checks are collected together.
      boolean withEMail = doValidateEMail(context, owner, me);
      boolean withSMS = doValidateSMS(context, owner, me);

      // Example: an alert with no recipients, texts, reports or attachment type gets false from
      // both methods and only this error. A group that is present but incomplete returns true and
      // reports its own field errors instead.
      if (!withEMail && !withSMS) {
         context.addError(IcCubeSchedulerDefinitionErrorCode.ALERT_MISSING_TARGET, new Serializable[0]);
      }
   }

   /**
    * E-Mail validation.
    *
    * @param context Context.
    * @param owner   Onwer.
    * @param me      Alert definition.
    * @return Returns true if e-mail is notified.
    */
   @SuppressWarnings("UnusedReturnValue")
   protected boolean doValidateEMail(@NotNull IcCubeSchedulerDefinitionValidationContext context, @Nullable IcCubeSchedulerDefinition owner, @NotNull IcCubeSchedulerAlertJobDefinition me) {
      // Any one field makes the group present. With only the attachment type set (a non-null enum)
      // and everything else null, this is true, and the address, subject and body checks below
      // then each report an error.
      boolean withEMail = hasField(me.getToAddresses(), me.getSubject(), me.getBody(), me.getToAddressesOnError(), me.getSubjectOnError(), me.getBodyOnError(), me.getAttachmentType());
      if (!withEMail) {
         return false;
      }
      // A null or blank list is reported here and the parse below is skipped for it, so it gets
      // one error, not two.
      validateNotBlankField(context, IcCubeSchedulerAlertJobDefinition.TO_ADDRESSES, me.getToAddresses());
      String addresses = me.getToAddresses();
      if (CdStringUtils.isNotNullAndNotBlank(addresses)) {
         try {
            InternetAddress[] parsed = InternetAddress.parse(addresses);
            // The parsed array is stored only after a successful parse; on failure nothing is
            // stored and the raw text goes into the error.
            me.setParsedToAddresses(parsed);
         } catch (AddressException ex) {
            context.addError(IcCubeSchedulerAlertJobDefinition.TO_ADDRESSES, IcCubeSchedulerDefinitionErrorCode.ALERT_INVALID_TO_ADDRESSES, addresses);
         }
      }

      // The on-error recipients are optional: there is no not-blank check, only a parse when text
      // is present, and a failure is tied to the on-error property.
      addresses = me.getToAddressesOnError();
      if (CdStringUtils.isNotNullAndNotBlank(addresses)) {
         try {
            InternetAddress[] parsed = InternetAddress.parse(addresses);
            me.setParsedToAddressesOnError(parsed);
         } catch (AddressException ex) {
            context.addError(IcCubeSchedulerAlertJobDefinition.TO_ADDRESSES_ON_ERROR, IcCubeSchedulerDefinitionErrorCode.ALERT_INVALID_TO_ADDRESSES, addresses);
         }
      }

      validateNotBlankField(context, IcCubeSchedulerAlertJobDefinition.SUBJECT, me.getSubject());
      validateNotBlankField(context, IcCubeSchedulerAlertJobDefinition.BODY, me.getBody());

      // A PDF attachment needs the PDF report; a widget attachment needs both the PDF report and
      // the widget, so the same report field is checked in each branch.
      if (me.getAttachmentType() == AlertAttachmentType.PDF) {
         validateNotBlankField(context, IcCubeSchedulerAlertJobDefinition.V8_REPORT_PDF, me.getV8ReportPdf());
      }

      if (me.getAttachmentType() == AlertAttachmentType.WIDGET) {
         validateNotBlankField(context, IcCubeSchedulerAlertJobDefinition.V8_REPORT_PDF, me.getV8ReportPdf());
         validateNotBlankField(context, IcCubeSchedulerAlertJobDefinition.V8_REPORT_WIDGET, me.getV8ReportWidget());
      }
      return true;
   }

   /**
    * SMS validation.
    *
    * @param context Context.
    * @param owner   Onwer.
    * @param me      Alert definition.
    * @return Returns true if sms is notified.
    */
   @SuppressWarnings("UnusedReturnValue")
   protected boolean doValidateSMS(@NotNull IcCubeSchedulerDefinitionValidationContext context, @Nullable IcCubeSchedulerDefinition owner, @NotNull IcCubeSchedulerAlertJobDefinition me) {
      // Same presence rule as for e-mail, applied to the SMS fields including the report.
      boolean withSMS = hasField(me.getSmsToPhones(), me.getSmsText(), me.getSmsToPhonesOnError(), me.getSmsTextOnError(), me.getSmsReport());
      if (!withSMS) {
         return false;
      }
      validateNotBlankField(context, IcCubeSchedulerAlertJobDefinition.SMS_TO_PHONES, me.getSmsToPhones());
      String phones = me.getSmsToPhones();
      if (CdStringUtils.isNotNullAndNotBlank(phones)) {
         try {
            OlapPhoneNumber[] parsed = OlapPhoneNumber.parseList(phones);
            me.setSmsParsedToPhones(parsed);
         } catch (OlapPhoneNumberException ex) {
            context.addError(IcCubeSchedulerAlertJobDefinition.SMS_TO_PHONES, IcCubeSchedulerDefinitionErrorCode.ALERT_INVALID_TO_PHONES, phones);
         }
      }

      // On-error phones are optional, like on-error addresses: they are parsed only when present,
      // and a failure is reported under the on-error property.
      phones = me.getSmsToPhonesOnError();
      if (CdStringUtils.isNotNullAndNotBlank(phones)) {
         try {
            OlapPhoneNumber[] parsed = OlapPhoneNumber.parseList(phones);
            me.setSmsParsedToPhonesOnError(parsed);
         } catch (OlapPhoneNumberException ex) {
            context.addError(IcCubeSchedulerAlertJobDefinition.SMS_TO_PHONES_ON_ERROR, IcCubeSchedulerDefinitionErrorCode.ALERT_INVALID_TO_PHONES, phones);
         }
      }

      validateNotBlankField(context, IcCubeSchedulerAlertJobDefinition.SMS_TEXT, me.getSmsText());

      // The continuous-trigger restriction is enforced only when SMS is configured, so an
      // e-mail-only alert with a continuous trigger passes this method; a null trigger is skipped.
      IcCubeSchedulerTriggerDefinition trigger = me.getTrigger();
      if (trigger != null && trigger.isContinuous()) {
         context.addError(IcCubeSchedulerDefinitionErrorCode.ALERT_TRIGGER_CONTINUOUS, new Serializable[0]);
      }

      return true;
   }

   /**
    * Test if it has at least one not null object.
    *
    * @param values Values.
    * @return Returns true if at least one object is not null and not blank.
    */
   protected static boolean hasField(Object... values) {
      // Strings count only when not blank, any other type when non-null. For example, (" ", null,
      // 0) gives true because of the Integer 0, while ("", " ", null) and an empty argument list
      // give false.
      if (values != null) {
         for (Object value : values) {
            if (value instanceof String) {
               if (!StringUtils.isBlank((String) value)) {
                  return true;
               }
            } else if (value != null) {
               return true;
            }
         }
      }
      return false;
   }

}
