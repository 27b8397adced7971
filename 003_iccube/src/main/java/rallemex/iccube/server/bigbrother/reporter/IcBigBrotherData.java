package rallemex.iccube.server.bigbrother.reporter;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public abstract class IcBigBrotherData
{
	//
	//
	// ----------------------------------------------------------------------
	// ATTRIBUTES
	// ----------------------------------------------------------------------
	//
	//

	public final static int TIME_HOUR = 4;

	public final static int TIME_DATE_TIME = 7;
	
	private final LocalDateTime time;

	//
	//
	// ----------------------------------------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------------------------------------
	//
	//

	public IcBigBrotherData(LocalDateTime time)
	{
		this.time = time;
	}

	//
	//
	// ----------------------------------------------------------------------
	// PUBLIC METHODS
	// ----------------------------------------------------------------------
	//
	//

	public LocalDateTime getTimestamp()
	{
		return time;
	}

	public Comparable[] createTimeValues()
	{
		// The order of the entries is fixed, because callers index into this array by position.
		return new Comparable[]{
			Integer.parseInt(time.toString("yyyy")),			// column opened at year hierarchy
			new LocalDate(time.getYear(), time.getMonthOfYear(), 1), // column opened at month hierarchy
			time.toString("yyyy MMM"),
			time.toString("dd-MM-yyyy"),						// column opened at day hierarchy
			time.toString("dd-MM-yyyy HH'h'"),					// column opened at hour hierarchy
			time.toString("dd-MM-yyyy HH'h'") +
			time.getMinuteOfHour() / 15 * 15,	// column opened at quarter-hour hierarchy
			time.toString("dd-MM-yyyy HH'h'mm:ss"),			// column opened at time hierarchy
			time,	// column opened at date-time hierarchy
			time.toString("EEEE"),								// column opened at day-of-week hierarchy
			Integer.parseInt(time.toString("e")),			// column opened at day-of-week-index hierarchy
			time.toString("HH'h'"),								// column opened at hour hierarchy
			Integer.parseInt(time.toString("HH")),			// column opened at hour-index hierarchy
		};
	}
}
