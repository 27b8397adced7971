/*
 * Lists the application types, with missing as the first constant.
 */
package rallemex.iccube.ux.common.app;

public enum UxAppType {
    missing,
    admin,
    builder,
    console,
    mdx,
}
