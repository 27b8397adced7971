package rallemex.iccube.builder.model.def;

import rallemex.iccube.builder.model.impl.OlapBuilderBridgeRef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;

import java.util.List;

/**
 * How the rows of a facts table are linked to the members of a dimension.
 */
public interface IOlapBuilderDataViewLinksDef {

    OlapBuilderDataViewLinksType getType();

    boolean isBridge();

    List<OlapBuilderDataColumnRef> getToColumnsRef();

    List<OlapBuilderBridgeRef> getBridgesRef();

    List<String> getFromLevelNames();
}
