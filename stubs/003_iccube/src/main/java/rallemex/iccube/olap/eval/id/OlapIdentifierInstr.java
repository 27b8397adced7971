// Stand-in for the OLAP engine's OlapIdentifierInstr: the engine is not part of this build.
package rallemex.iccube.olap.eval.id;

public class OlapIdentifierInstr {
}
