/*
 * Tallies garbage-collection activity for one named collector: how many collections it counted and
 * their summed duration in milliseconds. addCollection records one event per call, and the copy
 * constructor takes a snapshot of all three values.
 */
package rallemex.iccube.server.common;

public class IcCubeGarbageCollectorActivity
{
    private final String name;
    private long count;
    private long totalTimeMS;

    public IcCubeGarbageCollectorActivity(String name)
    {
        this.name = name;
    }

    public IcCubeGarbageCollectorActivity(IcCubeGarbageCollectorActivity that)
    {
        this.name = that.name;
        this.count = that.count;
        this.totalTimeMS = that.totalTimeMS;
    }

    public String getName()
    {
        return name;
    }

    public long getCount()
    {
        return count;
    }

    public long getTotalTimeMS()
    {
        return totalTimeMS;
    }

    /**
     * Each call raises count by exactly one. updateMS is added unchecked, so a negative value
     * lowers the running total.
     */
    public void addCollection(long updateMS)
    {
        this.count += 1;
        this.totalTimeMS += updateMS;
    }
}
