package rallemex.iccube.configuration.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import rallemex.iccube.builder.model.impl.view.javasimple.OlapBuilderJavaViewCompilationMode;
import rallemex.iccube.configuration.OlapConfigurationException;

import java.io.StringReader;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;

import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

class OlapEngineComponentConfigurationTest {

    private static OlapEngineComponentConfiguration parse(String xml) throws Exception {
        final JAXBElement<OlapEngineComponentConfiguration> element = JAXBContext.newInstance(OlapEngineComponentConfiguration.class)
            .createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)), OlapEngineComponentConfiguration.class);
        return element.getValue();
    }

    @Test
    void propertiesProfilesAndErrors() throws Exception {
        final OlapEngineComponentConfiguration configuration = parse("""
            <olapEngineComponentConfiguration>
              <properties>
                <property name="olapEngineSimultaneousRequestCount" value="3"/>
                <property name="javaViewCompilationMode" value="${mode}"/>
              </properties>
              <mdxEvalConfiguration>
                <profile name="small" timeoutS="10"/>
                <selector profile="small">user = 'joe'</selector>
              </mdxEvalConfiguration>
            </olapEngineComponentConfiguration>""");
        final OlapUserDefinedProperties udp = new OlapUserDefinedProperties();
        udp.getProperties().add(new OlapUserDefinedProperty("mode", "ENABLED"));
        configuration.validate(udp);

        assertEquals(3, configuration.getProperties().getOlapEngineSimultaneousRequestCount());
        assertEquals(Runtime.getRuntime().availableProcessors(), configuration.getProperties().getLoadReadingThreadCount());
        assertEquals(OlapBuilderJavaViewCompilationMode.ENABLED, configuration.getProperties().getJavaViewCompilationMode());
        assertEquals("small", configuration.getMdxEvalConfiguration().getProfiles().get(0).getName());
        assertEquals(-1, configuration.getBackupConfiguration().getMaxFileSizeB());

        assertThrows(OlapConfigurationException.class, () -> parse(
            "<c><properties><property name=\"noSuchProperty\" value=\"1\"/></properties></c>").validate(null));
        assertThrows(OlapConfigurationException.class, () -> parse(
            "<c><properties><property name=\"factFileSize\" value=\"big\"/></properties></c>").validate(null));
        assertThrows(OlapConfigurationException.class, () -> parse(
            "<c><mdxEvalConfiguration><selector profile=\"none\">x</selector></mdxEvalConfiguration></c>").validate(null));
    }
}
