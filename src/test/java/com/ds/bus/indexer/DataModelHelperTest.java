/*
 * Checks how dotted data-model names split into package and type. A back-quoted last segment is
 * one type even when it holds dots, and malformed names throw IllegalArgumentException.
 */
package com.ds.bus.indexer;

import static com.ds.bus.indexer.DataModelHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DataModelHelperTest {

    @Test
    void splitsPackageAndType() {
        assertEquals("a.b", extractDataModelPackage("a.b.C"));
        assertEquals("C", extractDataModelType("a.b.C"));
        assertEquals("a", extractDataModelPackage("a.`b.C`"));
        assertEquals("`b.C`", extractDataModelType("a.`b.C`"));
        assertEquals("`b.C`", extractDataModelType("`b.C`"));
        // A name that is only a quoted type has no package, so asking for its package throws.
        assertThrows(IllegalArgumentException.class, () -> extractDataModelPackage("`b.C`"));
        // An empty name, a stray back quote, empty quotes and a trailing dot are all rejected.
        for (String name : new String[] {"", "a.b`", "a.``", "a.b."}) {
            assertThrows(IllegalArgumentException.class, () -> extractDataModelType(name), name);
        }
    }
}
