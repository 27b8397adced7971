package rallemex.iccube.builder.datasource.file;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.utils.CdBufferedLineReader;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A table read from a file of the directory of its data source (its file name, by default the
 * name of the table) or from a URL.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderBaseFileDataTable extends OlapBuilderLineDataTable {

    public static final CdProperty FILE_ENCODING = new CdReadWriteProperty(OlapBuilderBaseFileDataTable.class, "fileEncoding", CdProperty.Access.FIELD);
    public static final CdProperty FILE_NAME = new CdReadWriteProperty(OlapBuilderBaseFileDataTable.class, "fileName", CdProperty.Access.FIELD);

    @XmlElement(name = "fileEncoding")
    private String fileEncoding;

    @XmlElement(name = "fileName")
    private String fileName;

    protected OlapBuilderBaseFileDataTable() {
    }

    protected OlapBuilderBaseFileDataTable(String name) {
        super(name);
        this.fileName = name;
    }

    @Override
    public String getFileName() {
        return fileName != null ? fileName : getName();
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    protected Charset getCharset() {
        return fileEncoding == null || fileEncoding.isBlank() ? StandardCharsets.UTF_8 : Charset.forName(fileEncoding.trim());
    }

    @Override
    public boolean isRefreshColumnOnUpdate(IOlapBuilderDataTableDef edited) {
        return !Objects.equals(getFileName(), edited.getFileName())
            || (edited instanceof OlapBuilderBaseFileDataTable file && !Objects.equals(fileEncoding, file.fileEncoding));
    }

    protected LineSource openFile(File file) throws IOException {
        return open(file.getName(), Files.newInputStream(file.toPath()));
    }

    protected LineSource open(String name, InputStream in) {
        return new LineSource(name, new CdBufferedLineReader(new BufferedReader(new InputStreamReader(in, getCharset())), name));
    }

    /**
     * The file of the table in the directory of the connection.
     */
    protected File resolveFile(IOlapBuilderConnection connection) {
        return OlapBuilderFileDataSources.resolveFile(connection, getFileName());
    }

    /**
     * The file of the table.
     */
    @Override
    protected List<LineSource> openSources(OlapRuntimeContext context, IOlapBuilderConnection connection) throws IOException {
        final List<LineSource> sources = new ArrayList<>();
        sources.add(openFile(resolveFile(connection)));
        return sources;
    }

    /**
     * The files of the directory of the connection matching the glob filter, one after the other.
     */
    protected List<LineSource> openFiles(IOlapBuilderConnection connection, @Nullable String filter, boolean sorted) throws IOException {
        final List<LineSource> sources = new ArrayList<>();
        for (File file : OlapBuilderFileDataSources.listFiles(connection, filter, sorted)) {
            sources.add(openFile(file));
        }
        return sources;
    }

    /**
     * The content of the URL, read with the authentication of the data source.
     */
    protected List<LineSource> openUrl(String urlPath) throws IOException {
        final List<LineSource> sources = new ArrayList<>();
        sources.add(open(urlPath, OlapBuilderFileDataSources.openUrl(urlPath, getDataSource())));
        return sources;
    }
}
