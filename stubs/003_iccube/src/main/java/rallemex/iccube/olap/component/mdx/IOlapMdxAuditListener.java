// Stand-in for the OLAP engine's IOlapMdxAuditListener: the engine is not part of this build.
package rallemex.iccube.olap.component.mdx;

public interface IOlapMdxAuditListener {
}
