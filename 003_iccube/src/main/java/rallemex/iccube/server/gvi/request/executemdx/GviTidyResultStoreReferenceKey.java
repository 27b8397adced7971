/*
 * Key for tidy GVI results. It adds no fields, but because the base equals compares concrete
 * classes, it never matches another key subclass that has identical fields.
 */
package rallemex.iccube.server.gvi.request.executemdx;

import org.jetbrains.annotations.Nullable;

public class GviTidyResultStoreReferenceKey extends GviResultStoreReferenceKey {

    public GviTidyResultStoreReferenceKey( String mdx,
                                           @Nullable String[] initialSelection,
                                           @Nullable Integer cellCountMax,
                                           @Nullable Integer tidyMaxRowCount,
                                           @Nullable Integer timeoutS ) {
        super( mdx, initialSelection, cellCountMax, tidyMaxRowCount, timeoutS );
    }

}
