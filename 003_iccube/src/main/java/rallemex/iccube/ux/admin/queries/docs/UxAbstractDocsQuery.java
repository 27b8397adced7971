/*
 * Base for queries against a docs repository. Subclasses implement `doExecuteQuery`, and the final
 * `executeQuery` turns any docs error into a logged, localized error reply instead of letting it
 * propagate. The static helpers build a permission profile for an entity. `setupProfile` writes a
 * help header, an optional "- inherit" line, one "+ [role] PERM" line per direct sharing, and then
 * commented inherited sharings from the parent's labels into a StringBuilder. Along the way it
 * optionally fills a `Profile`. `setupPermissionsTooltip` runs that and formats the collected
 * `Profile` as tooltip text. `Profile` and `Info` only hold the collected data.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.common.exception.ICdException;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorRuntimeException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsDoc;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsEntity;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsLabel;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsLabelPath;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsSharing;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorReplyPayload;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.reply.payload.UxReplyStatus;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.jetbrains.annotations.Nullable;

public abstract class UxAbstractDocsQuery extends UxAdminQuery {

  public UxAbstractDocsQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected final UxReply executeQuery(UxQueryContext queryContext) {
    try {
      return doExecuteQuery(queryContext);
    }
    catch (OlapDocsErrorRuntimeException | OlapDocsErrorException e) {
      OlapLoggers.UX_REQUEST.error("[UX] docs error", e);
      // The cast depends on both caught types being `ICdException`. The message is rendered
      // through the OLAP translation service of the current query.
      String localized = ((ICdException) e).getError().asMessage(queryContext.getOlapBabylonService());
      return new UxPayloadReply(UxReplyStatus.ERROR, new UxErrorReplyPayload("ERROR", localized));
    }
  }

  protected abstract UxReply doExecuteQuery(UxQueryContext queryContext) throws OlapDocsErrorException;

  @Nullable
  protected static String setupPermissionsTooltip(UxBabylonService babylon, OlapDocsRepository repository, IOlapDocsRequestContext docsContext, OlapDocsEntity entity) throws OlapDocsErrorException {
    // Only web repositories get a tooltip; for any other repository null is returned before the
    // repository is queried.
    if (!repository.isWebRepository()) {
      return null;
    }
    String lineSeparator = System.getProperty("line.separator");
    StringBuilder sb = new StringBuilder();
    // `setupProfile` also writes the editable profile text into `sb`, but only the collected
    // `Profile` feeds the tooltip built below.
    Profile profile = new Profile();
    // The entity is addressed by its UUID path. The parent of that path is where the
    // inherited-label lookup starts.
    OlapPath absPath = OlapPath.createFromUUID(entity.getUuid());
    setupProfile(repository, docsContext, absPath, entity, profile, sb, lineSeparator);
    // When there are no direct sharings, inheritance is on and no inherited sharings exist, null
    // is returned and no tooltip is shown.
    if (profile.isEmpty()) {
      return null;
    }
    StringBuilder tooltip = new StringBuilder();
    for (Info info : profile.perms) {
      // For example, role "sales" with READ gives "sales [ READ ] " followed by a line separator.
      tooltip.append(info.role).append(" [ ").append(info.perms).append(" ] ").append(lineSeparator);
    }
    if (profile.inheritOff.isTrue()) {
      // A blank line is added only when a section was written before, so the tooltip never starts
      // with an empty line.
      if (!profile.perms.isEmpty()) {
        tooltip.append(lineSeparator);
      }
      tooltip.append(babylon.translate("applyInheritedPermissions")).append(" : ").append(babylon.translate("no")).append(lineSeparator);
    }
    if (!profile.inheritedPerms.isEmpty()) {
      if (!profile.perms.isEmpty() || profile.inheritOff.isTrue()) {
        tooltip.append(lineSeparator);
      }
      // The inherited block gets a translated heading between two "--" lines.
      tooltip.append("--").append(lineSeparator)
        .append(babylon.translate("inheritedPermissions")).append(lineSeparator)
        .append("--").append(lineSeparator);
      for (Info info : profile.inheritedPerms) {
        // Each inherited entry is preceded by a separator rather than followed by one, for example
        // "labelUuid : sales [ READ ] ". The text therefore ends without a trailing separator.
        tooltip.append(lineSeparator).append(info.where).append(" : ").append(info.role).append(" [ ").append(info.perms).append(" ] ");
      }
    }
    return tooltip.toString();
  }

  /**
   * `profile` may be null when only the text is wanted. Every profile update below is guarded so
   * the text is still produced.
   */
  protected static void setupProfile(OlapDocsRepository repository, IOlapDocsRequestContext docsContext, OlapPath path, OlapDocsEntity entity, @Nullable Profile profile, StringBuilder sb, String lineSeparator) throws OlapDocsErrorException {
    help(sb, lineSeparator);
    // The two separators after the help block leave a blank line before the profile lines.
    sb.append(lineSeparator).append(lineSeparator);
    // Only `OlapDocsDoc` entities carry the apply-inherited flag, so only they can produce a "-
    // inherit" line.
    if (entity instanceof OlapDocsDoc file) {
      boolean inherit = file.isApplyInheritedPermissions();
      if (!inherit) {
        sb.append("- inherit").append(lineSeparator);
        if (profile != null) {
          profile.inheritOff.setValue(true);
        }
      }
    }
    List<OlapDocsSharing> sharings = entity.getSharings();
    // Null sharings are treated like an empty list and produce no lines.
    if (sharings != null) {
      for (OlapDocsSharing sharing : sharings) {
        String roleName = sharing.getRoleName();
        String perms = sharing.getPermissions().name();
        sb.append("+ [").append(roleName).append("] ").append(perms).append(lineSeparator);
        if (profile != null) {
          // Direct sharings record an empty "where", which separates them from inherited entries
          // that record their label UUID.
          profile.perms.add(new Info("", roleName, perms));
        }
      }
    }
    setupInheritedProfile(repository, docsContext, path, entity, profile, sb, lineSeparator);
  }

  /**
   * Nothing is written when the entity is a doc with inheritance switched off, or when the path
   * has no parent. Otherwise the repository supplies the labels whose sharings the parent path
   * inherits.
   */
  protected static void setupInheritedProfile(OlapDocsRepository repository, IOlapDocsRequestContext docsContext, OlapPath path, OlapDocsEntity entity, @Nullable Profile profile, StringBuilder sb, String lineSeparator) throws OlapDocsErrorException {
    if ((entity instanceof OlapDocsDoc) && !((OlapDocsDoc) entity).isApplyInheritedPermissions()) {
      return;
    }
    OlapPath pPath = path.getParent();
    if (pPath == null) {
      return;
    }
    // The "For your information" header is written once, before the first label that has sharings.
    // If no label has any, nothing at all is appended.
    boolean first = true;
    List<OlapDocsLabel> labels = repository.getInheritedLabelSharings(docsContext, new OlapDocsLabelPath(pPath));
    for (OlapDocsLabel label : labels) {
      List<OlapDocsSharing> sharings = label.getSharings();
      if ((sharings != null) && !sharings.isEmpty()) {
        if (first) {
          sb.append(lineSeparator).append(lineSeparator)
            .append("-- For your information, here are the inherited permissions:").append(lineSeparator);
          first = false;
        }
        // The label UUID identifies where each inherited sharing is defined. It is used both in
        // the text and in `Info.where`.
        String where = label.getLabelUuid();
        sb.append("-- ").append(lineSeparator).append("--   defined in : ").append(where).append(lineSeparator);
        for (OlapDocsSharing sharing : sharings) {
          String roleName = sharing.getRoleName();
          String perms = sharing.getPermissions().name();
          sb.append("--     + [").append(roleName).append("] ").append(perms).append(lineSeparator);
          if (profile != null) {
            profile.inheritedPerms.add(new Info(where, roleName, perms));
          }
        }
      }
    }
  }

  /**
   * Writes a fixed block of "--" comment lines describing the profile syntax, which starts every
   * generated profile.
   */
  protected static void help(StringBuilder sb, String lineSeparator) {
    sb.append("-- " + lineSeparator +
      "-- Permissions are defined using a profile made of lines (similar to role's definitions). " + lineSeparator +
      "-- " + lineSeparator +
      "--   switch off inherited permissions (file only):" + lineSeparator +
      "--   - inherit " + lineSeparator +
      "-- " + lineSeparator +
      "--   grant READ access for role role-x:" + lineSeparator +
      "--   + [role-x] READ " + lineSeparator +
      "-- " + lineSeparator +
      "--   grant WRITE access for role role-y:" + lineSeparator +
      "--   + [role-y] WRITE " + lineSeparator);
  }

  /**
   * Collects a direct sharing list, the inherit-off flag and an inherited sharing list. `isEmpty`
   * is true only when both lists are empty and the flag is false.
   */
  static class Profile {
    final List<Info> perms = new ArrayList<>();
    final MutableBoolean inheritOff = new MutableBoolean();
    final List<Info> inheritedPerms = new ArrayList<>();
    public boolean isEmpty() {
      return perms.isEmpty() && inheritedPerms.isEmpty() && inheritOff.isFalse();
    }
  }

  /**
   * Holds one sharing: the defining label UUID (empty for direct sharings), the role name and the
   * permission enum name.
   */
  static class Info {
    final String where;
    final String role;
    final String perms;
    public Info(String where, String role, String perms) {
      this.where = where;
      this.role = role;
      this.perms = perms;
    }
  }

}
