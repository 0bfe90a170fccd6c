/*
 * Keeps result-set tuples in a list whose first FIRST_MAX_SIZE entries sit in an ArrayList and
 * whose later entries go to an Ehcache cache tiered over heap, off-heap memory and disk. One
 * static cache manager, rooted in a fresh temp directory, and one shared cache configuration serve
 * every list. Each CompositeList creates its own named cache only on its first spill, and clear
 * destroys it.
 */
package org.postgresql.util;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.ehcache.Cache;
import org.ehcache.CachePersistenceException;
import org.ehcache.PersistentCacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.EntryUnit;
import org.ehcache.config.units.MemoryUnit;
import org.postgresql.core.Tuple;

public class EhCacheStore {

  /**
   * Shared counter giving each list's cache a distinct name; getAndIncrement keeps names unique
   * across threads.
   */
  static AtomicLong SEQ = new AtomicLong(0);

  static PersistentCacheManager persistentCacheManager;

  static CacheConfigurationBuilder<Integer, Tuple> builder;

  // 前面存储的最大tuple数 超出会被移到heap中
  public static final String DEFAULT_FIRST_MAX_SIZE = "100000";
  /**
   * Read from the environment variable named here; an unset or non-numeric value yields 100000.
   */
  public static final int FIRST_MAX_SIZE = calcConfig("lightdb.jdbc.resultset.raw", DEFAULT_FIRST_MAX_SIZE);

  public static final String DEFAULT_HEAP_SIZE = "100000";
  public static final int HEAP_SIZE = calcConfig("lightdb.jdbc.resultset.heap", DEFAULT_HEAP_SIZE);

  public static final String DEFAULT_OFF_HEAP_SIZE = "128";
  public static final int OFF_HEAP_SIZE = calcConfig("lightdb.jdbc.resultset.offheap", DEFAULT_OFF_HEAP_SIZE);

  public static final String DEFAULT_DISK_SIZE = "128";
  public static final int DISK_SIZE = calcConfig("lightdb.jdbc.resultset.disk", DEFAULT_DISK_SIZE);

  static {
    String tmpDir = System.getProperty("java.io.tmpdir");
    File dir = new File(tmpDir + File.separator + "ehcache" + UUID.randomUUID().toString());
    dir.mkdirs();
    // The tuple serializer lets entries leave the heap tier, and build(true) initializes the
    // manager at once so createCache can be called directly.
    persistentCacheManager = CacheManagerBuilder.newCacheManagerBuilder()
            .withSerializer(Tuple.class, EhCacheTupleSerializer.class)
            // 为持久层磁盘指定磁盘存储空间。
            .with(CacheManagerBuilder.persistence(dir))
            .build(true);
    builder = CacheConfigurationBuilder.newCacheConfigurationBuilder(Integer.class, Tuple.class,
            ResourcePoolsBuilder.newResourcePoolsBuilder()
                    .heap(HEAP_SIZE, EntryUnit.ENTRIES)
                    .offheap(OFF_HEAP_SIZE, MemoryUnit.MB)
                    .disk(DISK_SIZE, MemoryUnit.GB, true)
    );
    // On JVM exit the whole temp directory is removed, including any caches not destroyed through
    // clear.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      delete(dir);
    }));
  }

  /**
   * Deletes children before the directory itself, since File.delete does not remove a non-empty
   * directory.
   */
  private static void delete(File file) {
    if (file.isDirectory()) {
      File[] files = file.listFiles();
      for (File f : files) {
        delete(f);
      }
    }
    file.delete();
  }

  /**
   * Uses System.getenv, not system properties; any parse failure, e.g. "abc", falls back to
   * parsing the default string.
   */
  private static int calcConfig(String key, String defaultVal) {
    String property = System.getenv(key);
    try {
      if (property != null) {
        return Integer.parseInt(property);
      } else {
        return Integer.parseInt(defaultVal);
      }
    } catch (Exception e) {
      return Integer.parseInt(defaultVal);
    }
  }

  public static List<Tuple> alocateList() {
    return new CompositeList();
  }

  private static String nextListId() {
    return "" + SEQ.getAndIncrement();
  }

  /**
   * Index i below FIRST_MAX_SIZE maps to first[i], any higher index to cache key i -
   * FIRST_MAX_SIZE; secondSize counts the cache entries by hand.
   */
  static class CompositeList extends AbstractList<Tuple> {

    private List<Tuple> first = new ArrayList<>();

    private Cache<Integer, Tuple> second;
    private int secondSize;
    private String secondName;


    public CompositeList() {
    }

    @Override
    public Tuple set(int index, Tuple element) {
      // Only the upper bound is checked here; a negative index reaches first.set, which throws.
      if (index >= size()) {
        throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
      }
      // 处理set
      if (index >= FIRST_MAX_SIZE) {
        if (this.second == null) {
          this.secondName = nextListId();
          this.second = persistentCacheManager.createCache(this.secondName, builder);
        }
        // With the default limit, index 100005 reads and overwrites key 5, returning the old
        // tuple.
        Tuple tuple = this.second.get(index - FIRST_MAX_SIZE);
        this.second.put(index - FIRST_MAX_SIZE, element);
        return tuple;
      } else {
        return first.set(index, element);
      }
    }

    @Override
    public boolean add(Tuple tuple) {
      // Appends go to first until it holds FIRST_MAX_SIZE tuples, then to the next cache key,
      // secondSize.
      if (this.first.size() >= FIRST_MAX_SIZE) {
        if (this.second == null) {
          this.secondName = nextListId();
          this.second = persistentCacheManager.createCache(this.secondName, builder);
        }
        this.second.put(this.secondSize++, tuple);
        return true;
      } else {
        return first.add(tuple);
      }
    }

    @Override
    public void add(int index, Tuple element) {
      if (index > size()) {
        throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
      }
      if (index >= FIRST_MAX_SIZE) {
        // 落在第二层
        if (this.second == null) {
          this.secondName = nextListId();
          this.second = persistentCacheManager.createCache(this.secondName, builder);
          this.second.put(this.secondSize++, element);
        } else {
          // Shifts entries up one key, highest first, so no entry is overwritten before it is
          // copied.
          for (int i = secondSize - 1; i >= index - FIRST_MAX_SIZE; i--) {
            this.second.put(i + 1, this.second.get(i));
          }
          this.second.put(index - FIRST_MAX_SIZE, element);
          this.secondSize++;
        }
      } else {
        // 第一层添加
        first.add(index, element);

        // 如果一层满了就从一层尾部移到二层的头部
        if (first.size() > FIRST_MAX_SIZE) {
          Tuple tuple = first.get(first.size() - 1);
          first.remove(first.size() - 1);

          if (this.second == null) {
            this.secondName = nextListId();
            this.second = persistentCacheManager.createCache(this.secondName, builder);
            this.second.put(this.secondSize++, tuple);
          } else {
            // Shifting every key up before writing key 0 keeps order: cache [a, b] becomes [moved,
            // a, b].
            for (int i = secondSize - 1; i >= 0; i--) {
              this.second.put(i + 1, this.second.get(i));
            }
            this.second.put(0, tuple);
            this.secondSize++;
          }
        }
      }
    }

    @Override
    public Tuple remove(int index) {
      if (index >= size()) {
        throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
      }
      if (index >= FIRST_MAX_SIZE) {
        // 移除第二级元素
        Tuple tuple = this.second.get(index - FIRST_MAX_SIZE);
        // Shifts later entries down one key to close the gap, then drops the now duplicated last
        // key.
        for (int i = index - FIRST_MAX_SIZE; i < this.size() - FIRST_MAX_SIZE - 1; i++) {
          if (this.second.get(i + 1) != null) {
            this.second.put(i, this.second.get(i + 1));
          }
        }
        if (this.second.containsKey(this.size() - FIRST_MAX_SIZE - 1)) {
          this.second.remove(this.size() - FIRST_MAX_SIZE - 1);
        }
        this.secondSize--;
        return tuple;
      } else {
        Tuple removeTuple = first.remove(index);
        // Moves the cache's head into first so first stays full and the index mapping stays
        // contiguous, then shifts the cache down and drops its last key.
        if (this.secondSize != 0) {
          first.add(this.second.get(0));
          for (int i = 0; i < this.secondSize; i++) {
            if (this.second.get(i + 1) != null) {
              this.second.put(i, this.second.get(i + 1));
            }
          }
          this.second.remove(--this.secondSize);
        }
        return removeTuple;
      }
    }

    @Override
    public Tuple get(int index) {
      if (index < FIRST_MAX_SIZE) {
        return first.get(index);
      } else {
        return this.second.get(index - FIRST_MAX_SIZE);
      }
    }

    @Override
    public int size() {
      return first.size() + secondSize;
    }

    @Override
    public boolean isEmpty() {
      // Checks only first, which holds tuples whenever the cache does because the cache fills only
      // after first is full.
      return first.isEmpty();
    }

    @Override
    public void clear() {
      first.clear();
      if (this.second != null) {
        try {
          // Fields are reset before destroyCache, so the list reads as empty even if destroying
          // the cache fails.
          this.second = null;
          this.secondSize = 0;
          persistentCacheManager.destroyCache(this.secondName);
        } catch (CachePersistenceException e) {
          throw new RuntimeException(e);
        }
      }
    }
  }


  /**
   * Only CompositeList instances are cleared; any other list is left untouched.
   */
  public static void clear(List<Tuple> rows) {
    if (rows instanceof CompositeList) {
      if (rows != null) {
        rows.clear();
      }
    }
  }

}
