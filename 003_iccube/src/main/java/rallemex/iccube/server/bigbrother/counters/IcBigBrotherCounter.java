/*
 * Contract for a named, sampled monitoring value with its display formats; NULL_VALUE marks a
 * sample that could not be read.
 */
package rallemex.iccube.server.bigbrother.counters;

public interface IcBigBrotherCounter {

    double NULL_VALUE = Double.MAX_VALUE;

    double TO_MEGABYTES = 1.0d / (1024 * 1024);

    String getGroupName();

    String getBeanName();

    String getDescription();

    double collect();

    String getMDXFormat();

    String prettyFormat(double value);

    Type getValueType();

    enum Type {

        SUM,

        INCREMENTAL

    }

}
