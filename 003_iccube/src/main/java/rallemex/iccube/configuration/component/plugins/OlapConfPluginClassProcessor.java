package rallemex.iccube.configuration.component.plugins;

import rallemex.iccube.configuration.OlapConfigurationException;

/**
 * Told about the classes the plugins register, from the start (onBegin) of a plugin loading.
 */
public interface OlapConfPluginClassProcessor {

    void onBegin();

    void onClassRegistered(Class clazz) throws OlapConfigurationException;
}
