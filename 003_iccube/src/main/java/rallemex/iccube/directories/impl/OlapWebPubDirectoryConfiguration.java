package rallemex.iccube.directories.impl;

import org.jetbrains.annotations.Nullable;

/**
 * The WebPub directory of the configuration; filled with its initial content when created.
 */
public class OlapWebPubDirectoryConfiguration extends OlapDirectoryConfiguration {

    public OlapWebPubDirectoryConfiguration() {
    }

    public OlapWebPubDirectoryConfiguration(@Nullable String path) {
        super(path);
    }
}
