package rallemex.iccube.builder.model.impl.view.groupby;

import rallemex.iccube.builder.type.OlapBuilderInputType;

/**
 * The aggregations of a group-by view.
 */
public class Aggregators {

    private Aggregators() {
    }

    /**
     * Aggregates the values of one column of a group (nulls are ignored).
     */
    public interface Aggregator {
        void add(Object value);

        Object result();
    }

    public enum AggregateFunction {
        SUM,
        COUNT,
        MIN,
        MAX,
        AVG;

        public Aggregator create() {
            return switch (this) {
                case SUM -> new NumberAggregator(false);
                case AVG -> new NumberAggregator(true);
                case COUNT -> new Aggregator() {
                    private long count;

                    @Override
                    public void add(Object value) {
                        if (value != null) {
                            count++;
                        }
                    }

                    @Override
                    public Object result() {
                        return count;
                    }
                };
                case MIN, MAX -> new ExtremumAggregator(this == MAX);
            };
        }

        /**
         * The type of the aggregated column for a column of that type.
         */
        public OlapBuilderInputType resultType(OlapBuilderInputType type) {
            return switch (this) {
                case SUM, AVG -> OlapBuilderInputType.DOUBLE;
                case COUNT -> OlapBuilderInputType.LONG;
                case MIN, MAX -> type;
            };
        }
    }

    private static final class NumberAggregator implements Aggregator {
        private final boolean average;
        private double sum;
        private long count;

        private NumberAggregator(boolean average) {
            this.average = average;
        }

        @Override
        public void add(Object value) {
            if (value instanceof Number number) {
                sum += number.doubleValue();
                count++;
            } else if (value != null) {
                sum += Double.parseDouble(value.toString().trim());
                count++;
            }
        }

        @Override
        public Object result() {
            if (count == 0) {
                return null;
            }
            return average ? sum / count : sum;
        }
    }

    private static final class ExtremumAggregator implements Aggregator {
        private final boolean max;
        private Comparable<Object> current;

        private ExtremumAggregator(boolean max) {
            this.max = max;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void add(Object value) {
            if (value == null) {
                return;
            }
            final Comparable<Object> comparable = (Comparable<Object>) value;
            if (current == null || (max ? comparable.compareTo(current) > 0 : comparable.compareTo(current) < 0)) {
                current = comparable;
            }
        }

        @Override
        public Object result() {
            return current;
        }
    }
}
