/*
 * Lists the value types a level property can have and maps the builder's OlapBuilderInputType onto
 * them one to one, by identical constant name.
 */
package rallemex.iccube.ux.mdx.queries.discover.result;

import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.ux.UxSerializable;

public enum UxDiscoverLevelPropertyType implements UxSerializable
{
  DB_TYPE_UNSUPPORTED,
  DB_TYPE_UNKNOWN,
  DATE,
  DATETIME,
  BOOLEAN,
  DOUBLE,
  FLOAT,
  SHORT,
  INTEGER,
  LONG,
  STRING,
  UPPERCASE_STRING,
  JAVA_OBJECT;

  /**
   * Overloads the generated valueOf(String) with a mapping from OlapBuilderInputType; for example,
   * INTEGER gives INTEGER. A null argument makes the switch throw NullPointerException.
   */
  public static UxDiscoverLevelPropertyType valueOf( OlapBuilderInputType type )
  {
    switch ( type )
    {
      case DB_TYPE_UNSUPPORTED: return DB_TYPE_UNSUPPORTED;
      case DB_TYPE_UNKNOWN: return DB_TYPE_UNKNOWN;
      case DATE: return DATE;
      case DATETIME: return DATETIME;
      case BOOLEAN: return BOOLEAN;
      case DOUBLE: return DOUBLE;
      case FLOAT: return FLOAT;
      case SHORT: return SHORT;
      case INTEGER: return INTEGER;
      case LONG: return LONG;
      case STRING: return STRING;
      case UPPERCASE_STRING: return UPPERCASE_STRING;
      case JAVA_OBJECT: return JAVA_OBJECT;
    }
    // Reached only for a constant that has no case above, so any OlapBuilderInputType value
    // without a matching case fails here with this exception.
    throw new IllegalArgumentException( "unexpected type [" + type + "]" );
  }
}
