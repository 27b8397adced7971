package rallemex.iccube.builder.datasource.file;

import rallemex.common.security.CdPassword;
import rallemex.common.xml.CdPasswordXmlAdapter;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.Nullable;

/**
 * A data source of the files of a directory whose tables may also be read from URLs (with a basic
 * authentication and extra headers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderBaseHttpDirectoryDataSource<DT extends OlapBuilderBaseDataTable> extends OlapBuilderBaseDirectoryDataSource<DT> implements IOlapBuilderHttpAuthentication {

    @XmlElement(name = "basicUser")
    private String basicUser;

    @XmlElement(name = "basicPassword")
    @XmlJavaTypeAdapter(CdPasswordXmlAdapter.class)
    private CdPassword basicPassword;

    @XmlElement(name = "header")
    private String header;

    protected OlapBuilderBaseHttpDirectoryDataSource() {
    }

    protected OlapBuilderBaseHttpDirectoryDataSource(String name, String directory) {
        super(name, directory);
    }

    @Override
    @Nullable
    public String getBasicUser() {
        return basicUser;
    }

    @Override
    @Nullable
    public CdPassword getBasicPassword() {
        return basicPassword;
    }

    @Override
    @Nullable
    public String getHeaders() {
        return header;
    }
}
