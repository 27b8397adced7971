/*
 * Lists time granularities for a level, from YEAR down to SECOND, and maps OlapLevelType onto them
 * by identical constant name, yielding null when no mapping exists.
 */
package rallemex.iccube.ux.mdx.queries.discover.result;

import rallemex.iccube.enums.OlapLevelType;
import rallemex.iccube.ux.UxSerializable;

import org.jetbrains.annotations.Nullable;

public enum UxDiscoverLevelType implements UxSerializable
{
  YEAR,
  HALF_YEAR,
  QUARTER,
  MONTH,
  WEEK,
  DAY,
  DAY_MONTH,  //  day of month (1, 2, ..., 31)
  DAY_YEAR,   //  day of year (1, 2, ..., 366)
  HOUR,
  HALF_HOUR,
  QUARTER_HOUR,
  MINUTE,
  SECOND;

  /**
   * Returns null for a null argument and also for any OlapLevelType constant without a case below,
   * unlike UxDiscoverLevelPropertyType.valueOf, which throws. For example, MONTH gives MONTH and
   * null gives null.
   */
  @Nullable
  public static UxDiscoverLevelType valueOf( @Nullable OlapLevelType type )
  {
    if ( type != null )
    {
      switch ( type )
      {
        case YEAR: return YEAR;
        case HALF_YEAR: return HALF_YEAR;
        case QUARTER: return QUARTER;
        case MONTH: return MONTH;
        case WEEK: return WEEK;
        case DAY: return DAY;
        case DAY_MONTH: return DAY_MONTH;
        case DAY_YEAR: return DAY_YEAR;
        case HOUR: return HOUR;
        case HALF_HOUR: return HALF_HOUR;
        case QUARTER_HOUR: return QUARTER_HOUR;
        case MINUTE: return MINUTE;
        case SECOND: return SECOND;
      }
    }
    return null; // unspecified
  }
}
