package rallemex.iccube.builder.model.builders.facts.cache;

public class N_FactPageResolvedMembersCache {
}
