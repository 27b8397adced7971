/*
 * Binds the list of servlet filter definitions from XML and validates it. The list must be
 * non-empty, each filter must pass its own validate(), and filter names must be unique. The server
 * configuration treats this section as required and calls validate() during its own validation.
 */
package rallemex.iccube.server.configuration;

import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.configuration.OlapServletFilterConfiguration;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@XmlRootElement(name = "filterConfiguration")
public class IcCubeServerFilterConfiguration
{
    @XmlElement(name = "filter", required = true)
    private List<OlapServletFilterConfiguration> filters;

    /**
     * Protected because only JAXB and subclasses create instances. Fields are filled from the XML.
     */
    protected IcCubeServerFilterConfiguration()
    {
    }

    public void validate() throws OlapConfigurationException
    {
        if (filters == null || filters.isEmpty()) {
            throw new OlapConfigurationException(
                    OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                    "filter"
            );
        }

        // Every filter is validated before duplicates are checked, so a malformed filter is
        // reported ahead of a name clash.
        for (OlapServletFilterConfiguration filter : filters) {
            filter.validate();
        }

        Set<String> uniques = new HashSet<>();
        for (OlapServletFilterConfiguration filter : filters) {
            // The first repeated name stops validation. For example, filters named "auth", "cors",
            // "auth" fail on the third, with CONFIGURATION_DUPLICATED_FILTER and "auth".
            if (uniques.contains(filter.getFilterName())) {
                throw new OlapConfigurationException(
                        OlapConfigurationErrorCode.CONFIGURATION_DUPLICATED_FILTER,
                        filter.getFilterName()
                );
            }
            uniques.add(filter.getFilterName());
        }
    }

    public List<OlapServletFilterConfiguration> getFilters()
    {
        // A null list yields a new empty list on each call, so additions made to it are not kept.
        return filters == null ? new ArrayList<>() : filters;
    }
}
