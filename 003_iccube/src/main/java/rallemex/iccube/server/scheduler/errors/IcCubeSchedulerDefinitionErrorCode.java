/*
 * Declares the scheduler definition error codes as static constants that are created once when the
 * class loads and are shared by every error that carries them. Each code is a string key made of
 * the SCHEDULER_ prefix and a suffix. That key is handed to OlapErrorCode and has to name an entry
 * in the resource bundle given in the constructor's annotation. The errors, exceptions and error
 * manager in this package carry these constants as their code.
 */
package rallemex.iccube.server.scheduler.errors;

import rallemex.iccube.exception.OlapErrorCode;

import org.jetbrains.annotations.PropertyKey;

public class IcCubeSchedulerDefinitionErrorCode extends OlapErrorCode
{
    /**
     * Every key below is PREFIX plus a suffix, so PREFIX + "UUID_MISSING" becomes
     * "SCHEDULER_UUID_MISSING". Changing the prefix renames every key, and the bundle entries
     * would have to change with it.
     */
    public static final String PREFIX = "SCHEDULER_";

    /**
     * The error manager attaches this code when it turns a RuntimeException into an error, and it
     * passes the exception as the single parameter.
     */
    public static final IcCubeSchedulerDefinitionErrorCode UNEXPECTED_ERROR                    = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "UNEXPECTED_ERROR" );
    /**
     * Adding a code means adding a constant here and a matching key in the bundle.
     */
    public static final IcCubeSchedulerDefinitionErrorCode FIELD_IS_NULL                       = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "FIELD_IS_NULL" );
    public static final IcCubeSchedulerDefinitionErrorCode FIELD_IS_EMPTY                      = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "FIELD_IS_EMPTY" );
    /**
     * Each suffix appears only once. Two constants with the same suffix would build the same key
     * and so share one message.
     */
    public static final IcCubeSchedulerDefinitionErrorCode THREAD_COUNT_INVALID                = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "THREAD_COUNT_INVALID" );
    public static final IcCubeSchedulerDefinitionErrorCode UUID_MISSING                        = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "UUID_MISSING" );
    public static final IcCubeSchedulerDefinitionErrorCode UUID_DUPLICATED                     = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "UUID_DUPLICATED" );
    public static final IcCubeSchedulerDefinitionErrorCode HOURS_INVALID                       = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "HOURS_INVALID" );
    public static final IcCubeSchedulerDefinitionErrorCode MINUTES_INVALID                     = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "MINUTES_INVALID" );
    public static final IcCubeSchedulerDefinitionErrorCode HOURS_MINUTES_INVALID               = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "HOURS_MINUTES_INVALID" );
    public static final IcCubeSchedulerDefinitionErrorCode DAYS_OF_MONTH_INVALID               = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "DAYS_OF_MONTH_INVALID" );
    public static final IcCubeSchedulerDefinitionErrorCode PERIOD_INVALID                      = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "PERIOD_INVALID" );
    public static final IcCubeSchedulerDefinitionErrorCode EXCLUDING_PERIOD_INVALID            = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "EXCLUDING_PERIOD_INVALID" );
    public static final IcCubeSchedulerDefinitionErrorCode START_END_INCONSISTENCY             = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "START_END_INCONSISTENCY" );
    public static final IcCubeSchedulerDefinitionErrorCode FILE_NOT_FILE                       = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "FILE_NOT_FILE" );
    public static final IcCubeSchedulerDefinitionErrorCode FILE_READ_ERROR                     = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "FILE_READ_ERROR" );
    public static final IcCubeSchedulerDefinitionErrorCode FILE_SAVE_ERROR                     = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "FILE_SAVE_ERROR" );
    public static final IcCubeSchedulerDefinitionErrorCode FILE_IMPORT_ERROR                   = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "FILE_IMPORT_ERROR" );
    public static final IcCubeSchedulerDefinitionErrorCode FILE_APPLY_ERROR                    = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "FILE_APPLY_ERROR" );
    public static final IcCubeSchedulerDefinitionErrorCode DELETE_ERROR                        = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "DELETE_ERROR" );
    public static final IcCubeSchedulerDefinitionErrorCode SAVE_ERROR                          = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "SAVE_ERROR" );
    public static final IcCubeSchedulerDefinitionErrorCode OPTIMISTIC_LOCKING                  = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "OPTIMISTIC_LOCKING" );
    public static final IcCubeSchedulerDefinitionErrorCode ALERT_INVALID_TO_ADDRESSES          = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "ALERT_INVALID_TO_ADDRESSES" );
    public static final IcCubeSchedulerDefinitionErrorCode ALERT_INVALID_TO_PHONES             = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "ALERT_INVALID_TO_PHONES" );
    public static final IcCubeSchedulerDefinitionErrorCode ON_DATA_CHANGED_MISSING_SCHEMA      = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "ON_DATA_CHANGED_MISSING_SCHEMA" );
    public static final IcCubeSchedulerDefinitionErrorCode CRON_EXPRESSION_INVALID             = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "CRON_EXPRESSION_INVALID" );
    public static final IcCubeSchedulerDefinitionErrorCode DUPLICATE_NEW_NAME_ERROR            = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "DUPLICATE_NEW_NAME_ERROR" );
    public static final IcCubeSchedulerDefinitionErrorCode SAVE_ALERT_ERROR                    = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "SAVE_ALERT_ERROR" );
    public static final IcCubeSchedulerDefinitionErrorCode SAVE_ALERTS_ERROR                   = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "SAVE_ALERTS_ERROR" );
    public static final IcCubeSchedulerDefinitionErrorCode DELETE_ALERT_ERROR                  = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "DELETE_ALERT_ERROR" );
    public static final IcCubeSchedulerDefinitionErrorCode DELETE_ALERTS_ERROR                 = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "DELETE_ALERTS_ERROR" );
    public static final IcCubeSchedulerDefinitionErrorCode RUN_NOW_ALERT_ERROR                 = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "RUN_NOW_ALERT_ERROR" );
    public static final IcCubeSchedulerDefinitionErrorCode RUN_NOW_ALERTS_ERROR                = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "RUN_NOW_ALERTS_ERROR" );
    public static final IcCubeSchedulerDefinitionErrorCode ALERT_MISSING_TARGET                = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "ALERT_MISSING_TARGET" );
    public static final IcCubeSchedulerDefinitionErrorCode ALERT_TRIGGER_CONTINUOUS            = new IcCubeSchedulerDefinitionErrorCode ( PREFIX + "ALERT_TRIGGER_CONTINUOUS" );

    /**
     * Fixes the identity of the serialized class. Changing it makes codes that were serialized
     * earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -1556738020202206822L;

    protected IcCubeSchedulerDefinitionErrorCode ( @PropertyKey ( resourceBundle = "rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode" ) String value )
    {
        // OlapErrorCode receives the full prefixed key, for example "SCHEDULER_FILE_READ_ERROR",
        // not the bare suffix.
        super ( value );
    }
}
