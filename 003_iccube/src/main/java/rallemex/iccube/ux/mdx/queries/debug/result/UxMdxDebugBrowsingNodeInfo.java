/*
 * One name/value line of debugger node detail, with an optional UxFieldKind that the two-argument
 * constructor leaves null.
 */
package rallemex.iccube.ux.mdx.queries.debug.result;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.UxSerializable;

import org.jetbrains.annotations.Nullable;

public class UxMdxDebugBrowsingNodeInfo implements UxSerializable {
    private final String name;
    private final String value;
    @Nullable private final UxFieldKind meta;

    public UxMdxDebugBrowsingNodeInfo(String name, String value) {
        this(name, value, null);
    }

    public UxMdxDebugBrowsingNodeInfo(String name, String value, @Nullable UxFieldKind meta) {
        this.name = name;
        this.value = value;
        this.meta = meta;
    }

    /**
     * True only when value is neither null nor blank; for example, "  " gives false and "12" gives
     * true.
     */
    public boolean isRequiredInUX() {
        return CdStringUtils.isNotNullAndNotBlank(value);
    }
}
