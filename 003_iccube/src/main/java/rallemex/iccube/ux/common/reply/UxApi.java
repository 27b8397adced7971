/*
 * Two API kinds, REST and UX, handed to reply writers.
 */
package rallemex.iccube.ux.common.reply;

public enum UxApi {
  REST, UX
}
