/*
 * Checks that execCommand in sh returns an empty errorMsg for a silent command and the shell's
 * error text for a failing ls.
 */
package com.melsavio.preinstallapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShellUtilsTest {
    @Test
    public void errorMsgHoldsWhatTheCommandWroteToItsErrorOutput() throws Exception {
        assertEquals("", ShellUtils.execCommand("true", false).errorMsg);
        assertTrue(ShellUtils.execCommand("ls /no/such/dir", false).errorMsg.contains("No such file"));
    }
}
