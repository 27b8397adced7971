/*
 * Read access to a script to run: schema, script name, MDX hash, text and a debug flag.
 */
package rallemex.iccube.ux.common.query;

public interface UxExecuteScriptI {
    boolean isForDebug();

    String getSchema();

    String getScriptName();

    String getMdxHash();

    String getScript();
}
