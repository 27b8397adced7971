/*
 * Describes an upload request: whether one or many files are allowed, the file type, an accepted
 * extension, an optional okCancel string, extra fields, and the upload query URL.
 */
package rallemex.iccube.ux.common.file;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.queries.upload.UxFileType;
import rallemex.iccube.ux.console.queries.upload.UxUploadFileQueryMeta;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxFileUploadMeta implements UxSerializable {
    private final UxFileUploadCardinality cardinality;
    private final UxFileType fileType;
    @Nullable private final List<String> extensions;
    @Nullable private final String okCancel;
    private final UxUrl url;
    @Nullable private final UxField[] params;

    public UxFileUploadMeta(UxFileUploadCardinality cardinality, UxFileType fileType, @Nullable String extension) {
        // The cast makes the varargs parameter itself null, instead of an array holding one null
        // field.
        this(cardinality,fileType,extension,null,(UxField[]) null);
    }

    public UxFileUploadMeta(UxFileUploadCardinality cardinality, UxFileType fileType, @Nullable String extension, @Nullable String okCancel, @Nullable UxField... params) {
        this.cardinality = cardinality;
        this.fileType = fileType;
        // The single extension is wrapped in a one-element list.
        this.extensions = Collections.singletonList(extension);
        this.okCancel = okCancel;
        // The URL is always the upload-file query URL; callers cannot supply another.
        this.url = UxUploadFileQueryMeta.UploadFile.createQueryUrl();
        this.params = params;
    }
}
