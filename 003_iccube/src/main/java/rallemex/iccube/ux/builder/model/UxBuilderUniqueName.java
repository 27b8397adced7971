/*
 * Base for builder unique names, made of a uuid that must not be blank and an ordered list of name
 * parts. The URL parameter form is "[part].[part]:uuid". The static helpers split such a value
 * into its uuid, taken after the last colon, and its parts, taken from the text before it. Fields
 * are set before the uuid check, so the error message can show the parts.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.common.mdx.CdMdxUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.mdx.parser.MdxParserIdentifierHelper;
import rallemex.iccube.olap.entity.id.OlapEntityIdentifier;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.reply.UxErrorCode;

import java.util.ArrayList;
import java.util.List;

public abstract class UxBuilderUniqueName {

  private final String uuid;
  private final List<String> parts;

  protected UxBuilderUniqueName(String uuid, List<String> parts) {
    this.uuid = uuid;
    this.parts = parts;

    if (CdStringUtils.isNullOrBlank(uuid)) {
      throw new UxBuilderUniqueNameError("unexpected URL missing part : " + UxBuilderUniqueName.asErrorForMissingPart(parts));
    }
  }

  /**
   * Blank parts leave empty slots between separators, e.g. ["a", null, "c"] gives "a /  / c".
   */
  private static String asErrorForMissingPart(List<String> parts) {
    StringBuilder sb = new StringBuilder();
    for (int ii = 0; ii < parts.size(); ii++) {
      String part = parts.get(ii);
      if (ii > 0) {
        sb.append(" / ");
      }
      if (CdStringUtils.isNotNullAndNotBlank(part)) {
        sb.append(part);
      }
    }
    return sb.toString();
  }

  /**
   * An index past the end, or a null part, reads as the empty string.
   */
  protected String getPart(int index) {
    String part = null;
    if (index < parts.size()) {
      part = parts.get(index);
    }
    return part != null ? part : "";
  }

  /**
   * Takes the text after the last colon, e.g. "[ds].[t]:u1" gives "u1"; a value without a colon is
   * rejected.
   */
  protected static String createUuidFromUrlParam(String param, String value) throws UxQueryParserException {
    int pos = value.lastIndexOf(':');
    if (pos == -1) {
      throw new UxQueryParserException(UxErrorCode.PARAM_UNEXPECTED_VALUE, param, value);
    }
    String uuid = value.substring(pos + 1);
    return uuid;
  }

  /**
   * A blank value gives an empty list. Otherwise anything from the last colon on is removed, and
   * the rest is parsed as an MDX identifier. A null result or an identifier in key form is
   * rejected. For example, "[ds].[t]:u1" parses "[ds].[t]" into ["ds", "t"].
   */
  protected static List<String> createPartsFromUrlParam(String param, String value) throws UxQueryParserException {
    if (CdStringUtils.isNullOrBlank(value)) {
      return new ArrayList<>();
    }
    String valueParts;
    int pos = value.lastIndexOf(':');
    if (pos != -1) {
      valueParts = value.substring(0, pos);
    } else {
      valueParts = value;
    }
    OlapEntityIdentifier id = MdxParserIdentifierHelper.parseIdentifier(true, valueParts, "unique name (" + param + ")");
    if ((id == null) || id.isKey()) {
      throw new UxQueryParserException(UxErrorCode.PARAM_UNEXPECTED_VALUE, param, value);
    }
    List<String> parts = new ArrayList<>();
    for (int ii = 0; ii < id.getPartCount(); ii++) {
      parts.add(id.getPart(ii).asName());
    }
    return parts;
  }

  public String asUUID() {
    return uuid;
  }

  /**
   * Each part is bracketed, with blank parts written as "[]" and others escaped through
   * CdMdxUtils.escape, then ":" and the uuid are appended, e.g. ["ds", "t"] with "u1" gives
   * "[ds].[t]:u1".
   */
  public String asUrlParam() {
    StringBuilder sb = new StringBuilder();
    for (int ii = 0; ii < parts.size(); ii++) {
      String part = parts.get(ii);
      if (ii > 0) {
        sb.append(".");
      }
      if (CdStringUtils.isNullOrBlank(part)) {
        sb.append("[]");
      } else {
        sb.append("[").append(CdMdxUtils.escape(part)).append("]");
      }
    }
    sb.append(":").append(uuid);
    return sb.toString();
  }

  public String asString() {
    return asUrlParam();
  }

  @Override
  public String toString() {
    return asUrlParam();
  }

}
