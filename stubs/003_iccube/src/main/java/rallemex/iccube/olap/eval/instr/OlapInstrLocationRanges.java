// Stand-in for the OLAP engine's OlapInstrLocationRanges: the engine is not part of this build.
package rallemex.iccube.olap.eval.instr;

public class OlapInstrLocationRanges {
}
