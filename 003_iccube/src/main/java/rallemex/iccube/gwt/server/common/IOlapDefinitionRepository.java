package rallemex.iccube.gwt.server.common;

/**
 * Base thin interface of an olap definition repo.
 */
public interface IOlapDefinitionRepository {}
