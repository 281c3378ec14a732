package com.zallador.microgateway.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StringsTest {

    @Test
    void commaSeparatedValuesAreTrimmedAndNeverNull() {
        assertTrue(Strings.getCommaSeparated(null).isEmpty());
        assertTrue(Strings.getCommaSeparated("").isEmpty());
        assertEquals(Arrays.asList("a.zip", "b.zip"), Strings.getCommaSeparated(" a.zip, ,b.zip "));
        assertEquals("a,b", Strings.getStringFromList(Arrays.asList("a", "b")));
        assertNull(Strings.getStringFromList(null));
    }

    @Test
    void portIsReadFromAliveFileNameAndZeroOtherwise() {
        assertEquals(9090, Environment.getPortFromAliveFile("gw.9090.alive"));
        assertEquals(0, Environment.getPortFromAliveFile("gw.abc.alive"));
        assertEquals(0, Environment.getPortFromAliveFile("gw.9090.log"));
        assertEquals(0, Strings.getInteger(null));
    }

    @Test
    void emptyMeansNullOrNoCharactersAndNonNullTurnsNullIntoEmpty() {
        assertTrue(Strings.isEmpty(null));
        assertTrue(Strings.isEmpty(""));
        assertFalse(Strings.isEmpty(" "));
        assertFalse(Strings.isNonEmpty(null));
        assertEquals("", Strings.nonNull(null));
        assertEquals("a", Strings.nonNull("a"));
        assertEquals(12, Strings.getInteger(" 12 "));
        assertEquals(0, Strings.getInteger("twelve"));
    }
}
