/*
 * JAXB-bound description of which authentication service class to load and which name/value
 * parameters to pass to it. It also builds an adapter that exposes those parameters, together with
 * values from the engine, as an IOlapServiceConfiguration. validate is meant to run after
 * unmarshalling: it checks that a service class is given and resolves variables in the parameter
 * values. The adapter then answers property lookups by checking the built-in names first and the
 * parameters second.
 */
package rallemex.iccube.server.authentication;

import rallemex.common.configuration.CdConfigurationUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.pub.common.IOlapServiceConfiguration;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name="icCubeAuthenticationService")
public class IcCubeAuthenticationServiceConfiguration {

    @XmlElement(name="service-class", required=true)
    private String serviceClass;

    @XmlElement(name="param", required=false)
    private List<Param> params;

    public IcCubeAuthenticationServiceConfiguration() {
    }

    /**
     * A missing or blank service-class fails with COMPONENT_IS_MISSING.
     */
    public void validate() throws OlapConfigurationException {
        if (this.serviceClass == null || this.serviceClass.trim().isEmpty())
        {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"Authentication service : service-class"});
        }

        // variables in the parameter values are resolved once here
        if (this.params!=null)
        {
            for (Param param:this.params)
            {
                // Each value is overwritten in place, so later getValue calls and property lookups
                // see the substituted text.
                param.value = CdConfigurationUtils.substVars(param.value);
            }
        }
    }

    public String getServiceClass() {
        return this.serviceClass.trim();
    }

    public List<Param> getParams() {
        // Returns an empty list when the XML has no param elements.
        return this.params !=null ? this.params : Collections.emptyList();
    }

    public IOlapServiceConfiguration createServiceConfiguration(IcCubeServerApplicationContext applicationContext) {

        // The runtime context and the resolved directories are computed once, when the adapter is
        // created, and the adapter keeps them.
        OlapRuntimeContext rContext = OlapRuntimeContext.create(applicationContext.getOlapEngineApplicationContext());
        OlapDirectoriesResolved directories = rContext.getDirectoriesResolved();

        return new IOlapServiceConfiguration () {

            // Lists the six built-in names first and then each parameter name; duplicates are not
            // removed.
            public List<String> getConfigurationProperties() {
                List<String> names = new ArrayList<>();

                names.add("withAI");
                names.add("olapEngineAppContext");
                names.add("ic3tmpDirectory");
                names.add("ic3usersDirectory");
                names.add("ic3roleDefinitions");
                names.add("ic3rolePermissions");

                for (Param param:getParams()) {
                    names.add(param.getName());
                }

                return names;
            }

            @Override
            public @Nullable Object getConfigurationProperty(String name) {
                // Built-in names are checked before parameters, so a param named, for example,
                // "ic3usersDirectory" is never returned. Directories come back as absolute path
                // strings, which IcCubeAuthenticationService casts to String.
                if ("withAI".equals(name)) {
                    return applicationContext.isWithAI();
                }

                if ("olapEngineAppContext".equals(name)) {
                    return applicationContext.getOlapEngineApplicationContext();
                }

                if ("ic3tmpDirectory".equals(name)) {
                    File directory = directories.getTmpDirectory();
                    return directory.getAbsolutePath();
                }
                if ("ic3usersDirectory".equals(name)) {
                    File directory = directories.getUsersDirectory();
                    return directory.getAbsolutePath();
                }

                if ("ic3roleDefinitions".equals(name)) {
                    return applicationContext.getRoleDefinitions();
                }
                if ("ic3rolePermissions".equals(name)) {
                    return applicationContext.getRolePermissionsService();
                }

                // The first parameter with a matching name wins, and an unknown name gives null.
                for (Param param:getParams()) {
                    if (param.name !=null && param.name.equals(name)) {
                        return param.value;
                    }
                }
                return null;
            }
        };
    }

    /**
     * Holds one name/value pair from the XML; toString renders it as "name/value".
     */
    @XmlRootElement(name="param")
    @XmlType(name="paramType",namespace="icCubeAuthenticationService")
    public static class Param {

        @XmlElement(name="name", required=true)
        private String name;

        @XmlElement(name="value", required=true)
        private String value;

        public Param () {
        }
        public Param (String name,String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return this.name;
        }
        public String getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            return this.name +"/"+this.value;
        }
    }
}
