package rallemex.iccube.builder.model.builders.facts.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The members resolved for the rows of a facts page, by key: least recently used entries are
 * dropped beyond LRU_MAX_SIZE (a server setting).
 */
public class N_FactPageResolvedMembersCache<K, M> {

    public static int LRU_MAX_SIZE = 1000;

    private final Map<K, M> members = new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, M> eldest) {
            return size() > LRU_MAX_SIZE;
        }
    };

    public synchronized M get(K key) {
        return members.get(key);
    }

    public synchronized void put(K key, M member) {
        members.put(key, member);
    }

    public synchronized int size() {
        return members.size();
    }
}
