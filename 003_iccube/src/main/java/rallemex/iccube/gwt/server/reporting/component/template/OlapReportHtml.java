/*
 * Streams an HTML page template, held as a list of lines, to a servlet output stream and rewrites
 * some lines on the way. createHtmlMF puts a CSRF token into a placeholder, swaps the page title
 * for the MDX console or chat page, and can inject a script before the head close. createHtml
 * instead turns the token line into a JavaScript assignment and replaces the report options
 * placeholder line with options built by processOpenReportParams. The list is stored as given and
 * read again on each call, so one instance can serve many responses.
 */
package rallemex.iccube.gwt.server.reporting.component.template;

import rallemex.common.utils.CdStringUtils;

import jakarta.servlet.ServletOutputStream;

import java.io.IOException;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.Nullable;

public class OlapReportHtml {

  /**
   * Template lines in output order; each entry is written followed by a line separator.
   */
  private final List<String> html;

  public OlapReportHtml(List<String> html) {
    this.html = html;
  }

  /**
   * Returns the stored list itself, so changes made through it affect later rendering.
   */
  public List<String> getHtml() {
    return html;
  }

  /**
   * Lines are handled one at a time, so a placeholder or title split across two lines is not
   * matched.
   */
  public void createHtmlMF(ServletOutputStream out,
                           @Nullable String csrfToken,
                           boolean isMdxConsole,
                           boolean isChat) throws IOException {
    for (String line : html) {
      // Only the exact placeholder sentence is swapped for the token; a line that mentions
      // ic3-CSRF-Token in any other form passes through unchanged, and a null token leaves the
      // placeholder in the page.
      if (csrfToken != null && line.contains("ic3-CSRF-Token")) {
        line = line.replace("ic3-CSRF-Token (DO NOT REMOVE - USED TO GENERATE FILES)", csrfToken);
      }
      // When isMdxConsole and isChat are both true the MDX title wins, because after this replace
      // the chat check below no longer finds the default title.
      if (isMdxConsole && line.contains("<title>icCube Dashboards</title>")) {
        line = line.replace("<title>icCube Dashboards</title>", "<title>MDX</title>");
      }
      if (isChat && line.contains("<title>icCube Dashboards</title>")) {
        line = line.replace("<title>icCube Dashboards</title>", "<title>AI Chat</title>");
      }
      // Only the exact value "true" turns the insertion on; the property is read again for each
      // line.
      boolean livedemo = "true".equals(System.getProperty("ic3.livedemo"));
      if (livedemo && line.contains("</head>")) {
        // Inserts a fixed script block just before the closing head tag and keeps that tag in
        // place.
        line = line.replace("</head>",
                "<!-- Launched -->\n" +
                "<script>\n" +
                "    !function(i,s,o,g,r,a,m){i.Ip2cObject=o;i[o]||(i[o]=function(){\n" +
                "    (i[o].q=i[o].q||[]).push(arguments)});i[o].l=+new Date;r=s.createElement(g);\n" +
                "    a=s.getElementsByTagName(g)[0];r.src='//reveal.ip2c.net/IP2C_ACCOUNT_ID.js';\n" +
                "    a.parentNode.insertBefore(r,a)}(window,document,'ip2c','script');\n" +
                "            \n" +
                "    ip2c('verify', 'IP2C_ACCOUNT_ID');\n" +
                "</script>\n" +
                "</head>");
      }
      out.println(line);
    }
  }

  /**
   * Unlike createHtmlMF, this makes no title or script changes; report options are considered only
   * when at least one of uuid, name or callback is non-blank.
   */
  public void createHtml(ServletOutputStream out,
                         @Nullable String csrfToken,
                         @Nullable String reportUuid,
                         @Nullable String reportName,
                         @Nullable String reportCallback,
                         @Nullable String reportMode,
                         @Nullable String reportMenu,
                         @Nullable String reportParams) throws IOException {
    for (String line : html) {
      // The whole line, not just the placeholder, becomes a JavaScript assignment of the token,
      // and because of the else branch that line never also gets report options.
      if (csrfToken != null && line.contains("ic3-CSRF-Token")) {
        line = "ic3_CSRF_token = '" + csrfToken + "';";
      } else if (CdStringUtils.isNotNullAndNotBlank(reportUuid) ||
                 CdStringUtils.isNotNullAndNotBlank(reportName) ||
                 CdStringUtils.isNotNullAndNotBlank(reportCallback)) {
        // Runs on every other line once any of the three key values is set; lines without the
        // options placeholder come back unchanged.
        line = processOpenReportParams(line, reportUuid, reportName, reportCallback, reportMode, reportMenu, reportParams);
      }
      out.println(line);
    }
  }

  // Replaces the report options placeholder line with the options of the report to open.
  private static String processOpenReportParams(String line,
                                                @Nullable String reportUuid,
                                                @Nullable String reportName,
                                                @Nullable String reportCallback,
                                                @Nullable String reportMode,
                                                @Nullable String reportMenu,
                                                @Nullable String reportParams) {
    // Repeats the caller's guard so the method also returns the line untouched when called on its
    // own.
    if (CdStringUtils.isNullOrBlank(reportUuid) &&
        CdStringUtils.isNullOrBlank(reportName) &&
        CdStringUtils.isNullOrBlank(reportCallback)) {
      return line;
    }

    // The whole placeholder line is replaced, so any other text on it is dropped.
    if (!line.contains("ic3-start-report-options")) {
      return line;
    }

    StringBuilder sb = new StringBuilder();
    // Example: uuid "abc", mode "view" and everything else blank gives
    // report:{uniqueName:"abc",params:"{}"}, then a comma and a newline, then mode:"view".
    if (CdStringUtils.isNotNullAndNotBlank(reportUuid) || CdStringUtils.isNotNullAndNotBlank(reportName)) {
      sb.append("report:{");
      if (CdStringUtils.isNotNullAndNotBlank(reportUuid)) {
        // Values are escaped for a JavaScript string literal, so quotes or backslashes in them
        // cannot end the quoted value early.
        sb.append("uniqueName:\"").append(StringEscapeUtils.escapeEcmaScript(reportUuid)).append("\"");
      }
      if (CdStringUtils.isNotNullAndNotBlank(reportName)) {
        // The comma is written only when uniqueName came first, so a name on its own starts the
        // object.
        sb.append(CdStringUtils.isNotNullAndNotBlank(reportUuid) ? "," : "").append("name:\"").append(StringEscapeUtils.escapeEcmaScript(reportName)).append("\"");
      }
      // The report object always gets params; blank params become {} inside quotes, so the page
      // always receives a string.
      String escapedParams;
      if (!CdStringUtils.isNullOrBlank(reportParams)) {
        escapedParams = StringEscapeUtils.escapeEcmaScript(reportParams);
      } else {
        escapedParams = "{}";
      }
      sb.append(",params:\"").append(escapedParams).append("\"}");
    }

    // Each later entry is preceded by a comma and a newline only if something was written before;
    // if only the callback is set, the result is just cb:"..." with no report object.
    if (!CdStringUtils.isNullOrBlank(reportMode)) {
      if (sb.length() > 0) {
        sb.append(",\n");
      }
      sb.append("mode:\"").append(StringEscapeUtils.escapeEcmaScript(reportMode)).append("\"");
    }

    if (!CdStringUtils.isNullOrBlank(reportMenu)) {
      if (sb.length() > 0) {
        sb.append(",\n");
      }
      sb.append("menu:\"").append(StringEscapeUtils.escapeEcmaScript(reportMenu)).append("\"");
    }

    if (!CdStringUtils.isNullOrBlank(reportCallback)) {
      if (sb.length() > 0) {
        sb.append(",\n");
      }
      sb.append("cb:\"").append(StringEscapeUtils.escapeEcmaScript(reportCallback)).append("\"");
    }

    return sb.toString();
  }
}
