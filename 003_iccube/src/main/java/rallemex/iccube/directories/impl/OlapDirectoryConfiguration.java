package rallemex.iccube.directories.impl;

import rallemex.common.configuration.CdConfigurationUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlValue;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * One directory of the configuration: the path given in icCube.xml (variables substituted; a
 * relative path is relative to the parent given at validation), or parent/defaultName when none
 * is given. Validation creates the directory when missing.
 */
public class OlapDirectoryConfiguration {

    @XmlValue
    @Nullable
    private String path;

    @XmlTransient
    private File directory;

    @XmlTransient
    private boolean created;

    public OlapDirectoryConfiguration() {
    }

    public OlapDirectoryConfiguration(@Nullable String path) {
        this.path = path;
    }

    @Nullable
    public String getPath() {
        return path;
    }

    public void validate(String name, File parent, String defaultName) throws OlapConfigurationException {
        File dir;
        if (path == null || path.isBlank()) {
            dir = new File(parent, defaultName);
        } else {
            dir = new File(CdConfigurationUtils.substVars(path.trim()));
            if (!dir.isAbsolute()) {
                dir = new File(parent, dir.getPath());
            }
        }
        dir = dir.getAbsoluteFile();

        // Validated again (the server resolves its directories before validating the whole
        // configuration): same directory, same state (wasCreated() stays as on the first time).
        if (dir.equals(directory)) {
            return;
        }
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.CONFIGURATION_FILE_PROPERTY_NOT_DIRECTORY, name, dir.getPath());
            }
            created = false;
        } else {
            if (!dir.mkdirs()) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.IO_ERROR, "could not create the directory [" + name + "] : " + dir.getPath());
            }
            created = true;
        }
        directory = dir;
    }

    /**
     * The directory resolved by validate().
     */
    public File asFile() {
        if (directory == null) {
            throw new IllegalStateException("directory not validated");
        }
        return directory;
    }

    /**
     * Whether validate() created the directory (i.e. first start with it).
     */
    public boolean wasCreated() {
        return created;
    }

    @Override
    public String toString() {
        return directory != null ? directory.getPath() : String.valueOf(path);
    }
}
