/*
 * Binds an optional list of file-extension to MIME-type mappings from XML, each entry flagged as
 * textual or not. There are no validation rules, and the getter turns a missing list into an empty
 * one.
 */
package rallemex.iccube.server.configuration;

import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Collections;
import java.util.List;

@XmlRootElement(name = "mimeTypes")
public class IcCubeMimeTypesConfiguration
{
    /**
     * One mapping entry. All three child elements are marked required, but nothing here checks
     * that they were present.
     */
    @XmlRootElement(name = "mimeType")
    public static class MimeType
    {
        @XmlElement(name = "ext", required = true)
        private String ext;
        @XmlElement(name = "mime", required = true)
        private String mime;
        @XmlElement(name = "textual", required = true)
        private boolean textual;

        public MimeType()
        {
        }

        public MimeType(String ext, String mime, boolean textual)
        {
            this.ext = ext;
            this.mime = mime;
            this.textual = textual;
        }

        public String getExt()
        {
            return ext;
        }

        public String getMime()
        {
            return mime;
        }

        public boolean isTextual()
        {
            return textual;
        }
    }

    @XmlElement(name = "mimeType", required = false)
    private List<MimeType> mimeTypes;

    /**
     * No checks yet. It exists so the server configuration can call validate() on every component
     * in the same way.
     */
    public void validate() throws OlapConfigurationException
    {
    }

    public List<MimeType> getMimeTypes()
    {
        // JAXB leaves the field null when no mimeType element appears. Callers then receive an
        // immutable empty list, or else the live bound list.
        return mimeTypes == null ? Collections.emptyList() : mimeTypes;
    }
}
