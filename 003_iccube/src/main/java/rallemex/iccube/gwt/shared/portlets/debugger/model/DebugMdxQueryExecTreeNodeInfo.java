/*
 * Serializable name/value pair attached to debug tree node details, with public mutable fields and
 * a no-arg constructor next to the pair constructor.
 */
package rallemex.iccube.gwt.shared.portlets.debugger.model;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;

public class DebugMdxQueryExecTreeNodeInfo implements GwtInfo {

    private static final long serialVersionUID = 3538760018075440466L;

    public DebugMdxQueryExecTreeNodeInfo() {
    }

    public DebugMdxQueryExecTreeNodeInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String name;
    public String value;
}
