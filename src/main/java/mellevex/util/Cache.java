package mellevex.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements an in-memory cache
 */
public class Cache<K, V> {

  /**
   * the internal cache
   */
  Map<K, CacheElem<V>> m_cache;

  /**
   * the maximum age of a cache element before expiring
   */
  long m_maxAge;

  /**
   * Constructor
   */
  public Cache(int size, int maxAge) {
    m_cache = Collections.synchronizedMap(
        new CacheMap<K, CacheElem<V>>(size));
    m_maxAge = maxAge;
  }

  /**
   * returns a value by the key
   * if the value is too old it will be invalidated
   */
  public V get(K key) {
    CacheElem<V> el = m_cache.get(key);
    if (el == null) {
      return null;
    }
    if (System.currentTimeMillis() - el.getCreationTime() > m_maxAge) {
      m_cache.remove(key);
      return null;
    }
    return el.getValue();
  }

  /**
   * entry a value into cache
   */
  public void put(K key, V value) {
    m_cache.put(key, new CacheElem<V>(value));
  }

  /**
   * invalidate a cache element
   */
  public void invalidate(K key) {
    m_cache.remove(key);
  }

  /**
   * the Cache element which keeps track of the creation time
   */
  static class CacheElem<CE> {
    long m_time;
    CE m_value;

    CacheElem(CE value) {
      m_value = value;
      m_time = System.currentTimeMillis();
    }

    CE getValue() {
      return m_value;
    }

    long getCreationTime() {
      return m_time;
    }
  }

  /**
   * an overridden LinkedHashMap which limits the size of the LinkedHashMap
   */
  static class CacheMap<K1, V1>
      extends LinkedHashMap<K1, V1> {

    private static final long serialVersionUID = 1L;

    int m_maxSize;

    public CacheMap(int maxSize) {
      super((int) (1.4 * maxSize), 0.75f, true);
      m_maxSize = maxSize;
    }

    protected boolean removeEldestEntry(Map.Entry<K1, V1> eldest) {
      return size() > m_maxSize;
    }
  }
}
