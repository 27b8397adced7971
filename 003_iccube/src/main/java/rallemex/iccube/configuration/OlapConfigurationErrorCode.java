package rallemex.iccube.configuration;

import rallemex.common.exception.CdErrorCode;

/**
 * Errors of the server configuration (icCube.xml, log4j.xml and the components' settings).
 */
public class OlapConfigurationErrorCode extends CdErrorCode {
    private static final long serialVersionUID = 1L;

    public static final OlapConfigurationErrorCode BIG_BROTHER_DUPLICATED_CUBE_REPORTER = new OlapConfigurationErrorCode("OLAP_CONF_BIG_BROTHER_DUPLICATED_CUBE_REPORTER");
    public static final OlapConfigurationErrorCode BIG_BROTHER_WRONG_CLASS = new OlapConfigurationErrorCode("OLAP_CONF_BIG_BROTHER_WRONG_CLASS");
    public static final OlapConfigurationErrorCode CD_PROPERTY_ILLEGAL_ACCESS = new OlapConfigurationErrorCode("OLAP_CONF_CD_PROPERTY_ILLEGAL_ACCESS");
    public static final OlapConfigurationErrorCode COMPONENT_IS_MISSING = new OlapConfigurationErrorCode("OLAP_CONF_COMPONENT_IS_MISSING");
    public static final OlapConfigurationErrorCode CONFIGURATION_DUPLICATED_FILTER = new OlapConfigurationErrorCode("OLAP_CONF_CONFIGURATION_DUPLICATED_FILTER");
    public static final OlapConfigurationErrorCode CONFIGURATION_FILE_PROPERTY_NOT_ABSOLUTE = new OlapConfigurationErrorCode("OLAP_CONF_CONFIGURATION_FILE_PROPERTY_NOT_ABSOLUTE");
    public static final OlapConfigurationErrorCode CONFIGURATION_FILE_PROPERTY_NOT_DIRECTORY = new OlapConfigurationErrorCode("OLAP_CONF_CONFIGURATION_FILE_PROPERTY_NOT_DIRECTORY");
    public static final OlapConfigurationErrorCode CONFIGURATION_FILE_PROPERTY_NOT_EXISTING = new OlapConfigurationErrorCode("OLAP_CONF_CONFIGURATION_FILE_PROPERTY_NOT_EXISTING");
    public static final OlapConfigurationErrorCode GENERAL_ERROR = new OlapConfigurationErrorCode("OLAP_CONF_GENERAL_ERROR");
    public static final OlapConfigurationErrorCode ICCUBE_CONF_ENV_NOT_EXIST = new OlapConfigurationErrorCode("OLAP_CONF_ICCUBE_CONF_ENV_NOT_EXIST");
    public static final OlapConfigurationErrorCode ICCUBE_CONF_ENV_NOT_FILE = new OlapConfigurationErrorCode("OLAP_CONF_ICCUBE_CONF_ENV_NOT_FILE");
    public static final OlapConfigurationErrorCode ICCUBE_CONF_INSTALL_NOT_EXIST = new OlapConfigurationErrorCode("OLAP_CONF_ICCUBE_CONF_INSTALL_NOT_EXIST");
    public static final OlapConfigurationErrorCode ICCUBE_CONF_INSTALL_NOT_FILE = new OlapConfigurationErrorCode("OLAP_CONF_ICCUBE_CONF_INSTALL_NOT_FILE");
    public static final OlapConfigurationErrorCode ICCUBE_CONF_SYS_PROP_NOT_EXIST = new OlapConfigurationErrorCode("OLAP_CONF_ICCUBE_CONF_SYS_PROP_NOT_EXIST");
    public static final OlapConfigurationErrorCode ICCUBE_CONF_SYS_PROP_NOT_FILE = new OlapConfigurationErrorCode("OLAP_CONF_ICCUBE_CONF_SYS_PROP_NOT_FILE");
    public static final OlapConfigurationErrorCode ICCUBE_LOG4J_ENV_NOT_EXIST = new OlapConfigurationErrorCode("OLAP_CONF_ICCUBE_LOG4J_ENV_NOT_EXIST");
    public static final OlapConfigurationErrorCode ICCUBE_LOG4J_ENV_NOT_FILE = new OlapConfigurationErrorCode("OLAP_CONF_ICCUBE_LOG4J_ENV_NOT_FILE");
    public static final OlapConfigurationErrorCode ICCUBE_LOG4J_INSTALL_NOT_EXIST = new OlapConfigurationErrorCode("OLAP_CONF_ICCUBE_LOG4J_INSTALL_NOT_EXIST");
    public static final OlapConfigurationErrorCode ICCUBE_LOG4J_INSTALL_NOT_FILE = new OlapConfigurationErrorCode("OLAP_CONF_ICCUBE_LOG4J_INSTALL_NOT_FILE");
    public static final OlapConfigurationErrorCode ICCUBE_LOG4J_SYS_PROP_NOT_EXIST = new OlapConfigurationErrorCode("OLAP_CONF_ICCUBE_LOG4J_SYS_PROP_NOT_EXIST");
    public static final OlapConfigurationErrorCode ICCUBE_LOG4J_SYS_PROP_NOT_FILE = new OlapConfigurationErrorCode("OLAP_CONF_ICCUBE_LOG4J_SYS_PROP_NOT_FILE");
    public static final OlapConfigurationErrorCode INVALID_VALUE = new OlapConfigurationErrorCode("OLAP_CONF_INVALID_VALUE");
    public static final OlapConfigurationErrorCode IO_ERROR = new OlapConfigurationErrorCode("OLAP_CONF_IO_ERROR");
    public static final OlapConfigurationErrorCode PROPERTY_IS_MISSING = new OlapConfigurationErrorCode("OLAP_CONF_PROPERTY_IS_MISSING");
    public static final OlapConfigurationErrorCode PROPERTY_TYPE_ERROR = new OlapConfigurationErrorCode("OLAP_CONF_PROPERTY_TYPE_ERROR");

    private OlapConfigurationErrorCode(String value) {
        super(value);
    }
}
