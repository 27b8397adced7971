/*
 * Result holder that pairs a list of name/value details for a debugger node with an optional MDX
 * range; both fields are set once in the constructor.
 */
package rallemex.iccube.ux.mdx.queries.debug.result;

import rallemex.iccube.ux.UxActionResult;
import rallemex.iccube.ux.common.validation.UxMdxRange;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxMdxDebugBrowsingNodeDetails extends UxActionResult {
    private final List<UxMdxDebugBrowsingNodeInfo> infos;
    private final UxMdxRange range;

    public UxMdxDebugBrowsingNodeDetails(List<UxMdxDebugBrowsingNodeInfo> infos, @Nullable UxMdxRange range) {
        this.infos = infos;
        this.range = range;
    }
}
