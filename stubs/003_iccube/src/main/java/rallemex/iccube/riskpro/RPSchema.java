// Stand-in for the RiskPro schema generator (RPSchema): it is not part of this build.
package rallemex.iccube.riskpro;

import org.jetbrains.annotations.Nullable;

import rallemex.common.babylon.CdBabylonService;

/**
 * A RiskPro solve (read from its JSON) turned into a schema definition. The generator of the
 * schema from the solve is not part of this build: toXml says so.
 */
public class RPSchema {

    @Nullable
    private transient String fixManualExport;

    public void fixManualExport(@Nullable final String fixManualExport) {
        this.fixManualExport = fixManualExport;
    }

    public String toXml(final CdBabylonService babylon, final Class<?>[] persistentClasses, final String schemaName, final String dataSourcePrefix,
                        final String baseCurrency, final String jdbcUrl, final long solveId) {
        throw new UnsupportedOperationException("schema [" + schemaName + "] : the RiskPro schema generator is not part of this build");
    }
}
