/*
 * Exercises the list from EhCacheStore.alocateList, whose first FIRST_MAX_SIZE rows sit in the
 * first tier and later rows in the second. Each test fills the first tier with "f" rows, adds "s"
 * rows, then checks sizes, order and field bytes after reads, inserts, sets, removes and clear.
 */
package org.postgresql.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.postgresql.core.Tuple;

public class EhCacheStoreTest {

  private static final int FIRST = EhCacheStore.FIRST_MAX_SIZE;

  private static Tuple row(String... fields) {
    byte[][] data = new byte[fields.length][];
    for (int i = 0; i < fields.length; i++) {
      data[i] = fields[i] == null ? null : fields[i].getBytes(StandardCharsets.UTF_8);
    }
    return new Tuple(data);
  }

  private static String text(Tuple tuple) {
    return new String(tuple.get(0), StandardCharsets.UTF_8);
  }

  /** A list holding FIRST rows, then "s0" ... "s(extra - 1)" in the second tier. */
  private static List<Tuple> filled(int extra) {
    List<Tuple> rows = EhCacheStore.alocateList();
    for (int i = 0; i < FIRST; i++) {
      rows.add(row("f" + i));
    }
    for (int i = 0; i < extra; i++) {
      rows.add(row("s" + i));
    }
    return rows;
  }

  @Test
  public void rowsPastTheFirstTierComeBackWithTheirBytesAndNulls() {
    // The rows at FIRST through FIRST + 2 are all in the second tier, where a null field must stay
    // null and an empty field must come back as a zero-length array.
    List<Tuple> rows = filled(1);
    rows.add(row("a", null, "b"));
    rows.add(row("", "c"));

    assertEquals(FIRST + 3, rows.size());
    assertEquals("s0", text(rows.get(FIRST)));
    Tuple withNull = rows.get(FIRST + 1);
    assertEquals(3, withNull.fieldCount());
    assertNull(withNull.get(1));
    assertArrayEquals("b".getBytes(StandardCharsets.UTF_8), withNull.get(2));
    assertArrayEquals(new byte[0], rows.get(FIRST + 2).get(0));
  }

  @Test
  public void insertAndRemoveInTheFirstTierMoveRowsAcrossTiers() {
    List<Tuple> rows = filled(2);

    // Inserting at 0 shifts every row right, so the last first-tier row f(FIRST - 1) lands at
    // FIRST and s1 at FIRST + 2; removing it shifts them back.
    rows.add(0, row("new"));
    assertEquals(FIRST + 3, rows.size());
    assertEquals("new", text(rows.get(0)));
    assertEquals("f" + (FIRST - 1), text(rows.get(FIRST)));
    assertEquals("s1", text(rows.get(FIRST + 2)));

    assertEquals("new", text(rows.remove(0)));
    assertEquals(FIRST + 2, rows.size());
    assertEquals("f" + (FIRST - 1), text(rows.get(FIRST - 1)));
    assertEquals("s0", text(rows.get(FIRST)));
    assertEquals("s1", text(rows.get(FIRST + 1)));
  }

  @Test
  public void setInsertAndRemoveInTheSecondTier() {
    List<Tuple> rows = filled(3);

    // Starting from s0, s1, s2 at FIRST onward: set puts x in place of s1 and returns s1, add puts
    // y before x, and removing s0 leaves y, x, s2.
    assertEquals("s1", text(rows.set(FIRST + 1, row("x"))));
    rows.add(FIRST + 1, row("y"));
    assertEquals("x", text(rows.get(FIRST + 2)));
    assertEquals("s0", text(rows.remove(FIRST)));
    assertEquals(FIRST + 3, rows.size());
    assertEquals("y", text(rows.get(FIRST)));
    assertEquals("x", text(rows.get(FIRST + 1)));
    assertEquals("s2", text(rows.get(FIRST + 2)));
    // An index equal to size is out of range, and the failed remove must not change the size.
    try {
      rows.remove(rows.size());
      throw new AssertionError("remove(size()) must throw");
    } catch (IndexOutOfBoundsException expected) {
      assertEquals(FIRST + 3, rows.size());
    }
  }

  @Test
  public void clearEmptiesOnlyStoreLists() {
    List<Tuple> rows = filled(2);
    // clear empties a store list that stays usable afterwards, but leaves a plain ArrayList as it
    // was.
    EhCacheStore.clear(rows);
    assertTrue(rows.isEmpty());
    assertEquals(0, rows.size());
    rows.add(row("again"));
    assertEquals("again", text(rows.get(0)));

    List<Tuple> plain = new ArrayList<>();
    plain.add(row("kept"));
    EhCacheStore.clear(plain);
    assertEquals(1, plain.size());
  }
}
