/*
 * Wraps an optional action result, with optional extra values and a continuation, as a reply
 * payload. The error flag, the special floating-point flag and the REST form all come from the
 * result when there is one. Without a result, the REST form falls back to the base payload. The
 * schema life-cycle status is read only when the result is a UxSchemaLifeCycleStatus.
 */
package rallemex.iccube.ux.common.action;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.ux.UxActionResult;
import rallemex.iccube.ux.UxRestReplyPayload;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxSchemaLifeCycleStatus;
import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UxActionResultReplyPayload extends UxReplyPayload {

  public static final String EXTRA_SCHEMA_DEF_DELETED = "schemaDefDeleted";
  public static final String EXTRA_SCHEMA_VALIDATION_SUCCESSFUL =
      "schemaValidationSuccessful";
  public static final String EXTRA_REFRESH_ACTION = "refreshAction";

  @Nullable private final UxActionResult result;
  @Nullable private Map<String, UxSerializable> extra;
  @Nullable private UxActionContinuation continuation;

  public UxActionResultReplyPayload(
      @Nullable UxActionResult result,
      @Nullable Map<String, UxSerializable> extra,
      @Nullable UxActionContinuation continuation) {
    this.result = result;
    this.extra = extra;
    this.continuation = continuation;
  }

  @Override
  public boolean isMdxOnError() {
    // Reports false when there is no result.
    return result != null && result.isMdxOnError();
  }

  @Override
  public boolean serializeSpecialFloatingPointValues()  {
    return this.result != null && this.result.serializeSpecialFloatingPointValues();
  }

  @Override
  public UxRestReplyPayload toRestFormat() {
    if (result != null) {
      return result.toRestFormat();
    }
    else {
      // Both fields are nulled on this instance before the base form is built, so they stay null
      // for any later call.
      extra = null;
      continuation = null;
      return super.toRestFormat();
    }
  }

  @Nullable
  @Override
  public OlapSchemaLifeCycleStatus extractSchemaLifeCycleStatus() {
    // instanceof is false for a null result, so no result yields null.
    if (result instanceof UxSchemaLifeCycleStatus) {
      return ((UxSchemaLifeCycleStatus) result).asOlapStatus();
    }
    else {
      return null;
    }
  }

  @Override
  public void release() {
    // An exception from either call is swallowed; if result.release() throws, super.release() is
    // not reached.
    try {
      result.release();
      super.release();
    }
    catch (Exception ignored) {
    }
  }
}
