package rallemex.iccube.directories.impl;

import org.jetbrains.annotations.Nullable;

/**
 * The Builder directory of the configuration; filled with its initial content when created.
 */
public class OlapBuilderDirectoryConfiguration extends OlapDirectoryConfiguration {

    public OlapBuilderDirectoryConfiguration() {
    }

    public OlapBuilderDirectoryConfiguration(@Nullable String path) {
        super(path);
    }
}
