/*
 * Names the two accepted report configuration file formats.
 */
package rallemex.iccube.gwt.server.reporting.component;

public enum OlapReportConfigFileType {
    JSON5,
    JS
}
