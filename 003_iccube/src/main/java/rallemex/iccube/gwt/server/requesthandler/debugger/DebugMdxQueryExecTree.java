/*
 * Immutable holder for one debugged MDX query: the query id that cache lookups are matched
 * against, a script offset, and the root node of its debug execution tree.
 */
package rallemex.iccube.gwt.server.requesthandler.debugger;

import rallemex.iccube.olap.goodies.debugger.model.OlapMdxDebugNode;

public class DebugMdxQueryExecTree {

	private final String queryId;
	private final int scriptOffset;
	private final OlapMdxDebugNode tree;

	public DebugMdxQueryExecTree(String queryId, int scriptOffset, OlapMdxDebugNode tree) {
		this.queryId = queryId;
		this.scriptOffset = scriptOffset;
		this.tree = tree;
	}

	public String getQueryId() {
		return queryId;
	}

	public int getScriptOffset() {
		return scriptOffset;
	}

	public OlapMdxDebugNode getRoot() {
		return tree;
	}
}
