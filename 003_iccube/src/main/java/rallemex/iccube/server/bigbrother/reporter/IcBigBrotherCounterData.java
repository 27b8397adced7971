/*
 * Holds one sample of a monitored counter, identified by its index in the bean list, with the min,
 * max, average and count for a period, and turns it into a row of values.
 */
package rallemex.iccube.server.bigbrother.reporter;

import org.joda.time.LocalDateTime;

public 
class IcBigBrotherCounterData extends IcBigBrotherData
{
	//
	//
	// ----------------------------------------------------------------------
	// ATTRIBUTES
	// ----------------------------------------------------------------------
	//
	//

	private final int beanIdx;

	private final double min;
	
	private final double max;
	
	private final double avg;

	private final long count;
	
	//
	//
	// ----------------------------------------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------------------------------------
	//
	//
	
	public
	IcBigBrotherCounterData(int beanIdx, LocalDateTime time,
							double min,
							double max,
							double avg,
							long count)
	{
		super(time);
		this.beanIdx = beanIdx;
		this.min = min;
		this.max = max;
		this.avg = avg;
		this.count = count;
	}
	
	//
	//
	// ----------------------------------------------------------------------
	// PUBLIC METHODS
	// ----------------------------------------------------------------------
	//
	//
	
	public
	Comparable[] createCounterValues(Comparable[] timeValues)
	{
		// The row is the bean index, then the hour label and the raw LocalDateTime picked from
		// createTimeValues by TIME_HOUR (4) and TIME_DATE_TIME (7), then min, max, avg and count
		// narrowed to int. timeValues therefore needs at least eight entries laid out as
		// createTimeValues builds them.
		return new Comparable[]{ 
			beanIdx,
			timeValues[TIME_HOUR],			// column opened at hour hierarchy
			timeValues[TIME_DATE_TIME],		// column opened at date-time hierarchy
			min,
			max,
			avg,
			(int)count,
		};
	}
}
