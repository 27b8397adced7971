/*
 * Wraps the list of bridges that a level-based mapping model can refer to, stored as given and
 * returned as is.
 */
package rallemex.iccube.ux.builder.queries.facts.mappings;

import rallemex.iccube.ux.UxSerializable;

import java.util.List;

public class UxFactsBridges
        implements UxSerializable {

    private final List<UxFactsBridge> bridges;

    public UxFactsBridges(List<UxFactsBridge> bridges) {
        this.bridges = bridges;
    }

    public List<UxFactsBridge> getBridges() {
        return bridges;
    }
}
