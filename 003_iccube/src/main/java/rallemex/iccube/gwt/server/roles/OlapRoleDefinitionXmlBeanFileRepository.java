/*
 * Loads the OLAP role definitions from a file with the fixed name icCubeRoles.icc-roles inside the
 * directory given at construction, and turns its XML into an OlapRoleDefinitions bean through the
 * inherited repository machinery. unmarshallExistingRoleDefinitions finds the file with
 * getRolesFile, reads it as UTF-8 through a BOM-aware stream in the private unmarshallBean
 * overload, and raises a RuntimeException when the file is missing or the read returns null.
 * Callers therefore get a bean or an exception, never null.
 */
package rallemex.iccube.gwt.server.roles;

import rallemex.common.repository.CdXmlBeanRepository;
import rallemex.common.utils.CdIoUtils;
import rallemex.iccube.authorization.definition.role.OlapRoleDefinitions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the OLAP roles from the filesystem
 *
 * @see CdXmlBeanRepository
 */
public class OlapRoleDefinitionXmlBeanFileRepository extends CdXmlBeanRepository<OlapRoleDefinitions> {

    private final File beanDirectory;
    private final String beanFileEncoding;

    public OlapRoleDefinitionXmlBeanFileRepository(File rolesDirectory) {
        // Passes OlapRoleDefinitions as the single class handed to the superclass for
        // unmarshalling.
        super("Roles definition factory", new Class[]{OlapRoleDefinitions.class});

        this.beanDirectory = rolesDirectory;
        // One encoding serves both the BOM-aware input stream and the reader, so the file is
        // decoded the same way at both steps.
        this.beanFileEncoding = "UTF-8";
    }

    public OlapRoleDefinitions unmarshallExistingRoleDefinitions() {
        File file = getRolesFile();
        if (file == null) {
            throw new RuntimeException("Missing role definitions [icCubeRoles.icc-roles]" +
                    " from [" + this.beanDirectory.getAbsolutePath() + "]");
        }

        LOGGER.info("Un-marshalling role definitions from file [" + file.getAbsolutePath() + "]");

        OlapRoleDefinitions bean = unmarshallBean(file);
        // A null bean comes from the private overload, for example after an IOException it has
        // already reported; raising it here keeps null from reaching callers.
        if (bean == null) {
            throw new RuntimeException("Could not retrieve the role definitions file [" + file.getAbsolutePath() + "]");
        }
        return bean;
    }

    @Nullable
    private File getRolesFile() {
        File roles = new File(this.beanDirectory, "icCubeRoles.icc-roles");
        // isFile is false both for a missing path and for a directory with that name, so both
        // cases return null.
        if (roles.isFile()) {
            return roles;
        }
        return null;
    }

    @Nullable
    private OlapRoleDefinitions unmarshallBean(File file) {
        String errInfo = " file [" + file.getAbsolutePath() + "]";
        try {
            InputStream in = CdIoUtils.createInputStreamBOM(file, this.beanFileEncoding);
            Reader reader = new BufferedReader(new InputStreamReader(in, this.beanFileEncoding));
            return (OlapRoleDefinitions) unmarshallBean(file, reader, errInfo);
        } catch (IOException ex) {
            // After the error is reported, null goes back to unmarshallExistingRoleDefinitions,
            // which turns it into a RuntimeException.
            reportUnmarshallBeanError(errInfo, ex);
            return null;
        }
    }

}
