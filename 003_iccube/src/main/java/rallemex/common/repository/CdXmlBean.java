package rallemex.common.repository;

/**
 * Marks a bean persisted as XML (JAXB).
 */
public interface CdXmlBean {
}
