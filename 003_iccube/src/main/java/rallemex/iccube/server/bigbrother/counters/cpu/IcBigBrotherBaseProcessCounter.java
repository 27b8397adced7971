/*
 * Shared defaults for process counters: group "Process", SUM values, and a fraction displayed as a
 * percent, so 0.256 prettifies to "25.60%".
 */
package rallemex.iccube.server.bigbrother.counters.cpu;

import rallemex.iccube.server.bigbrother.counters.IcBigBrotherCounter;

public abstract class IcBigBrotherBaseProcessCounter implements IcBigBrotherCounter {

    @Override
    public String getGroupName() {
        return "Process";
    }

    @Override
    public String prettyFormat(double value) {
        return String.format("%.2f%%", 100 * value);
    }

    @Override
    public String getMDXFormat() {
        return "FORMAT_STRING='percent'";
    }

    @Override
    public Type getValueType() {
        return Type.SUM;
    }

}
