/*
 * Drives MainActivity under DeviceRunner through the Launcher helpers, reading the list rows and
 * tapping them. Each test starts from the sample in stubs/app-resource, copied into
 * /data/app-resource before and after every test. Tests that need other list contents overwrite
 * applist.json in place.
 */
package com.melsavio.preinstallapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import device.DeviceRunner;
import device.Launcher;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(DeviceRunner.class)
public class MainActivityTest {
    private static final String HEADER = "Please choose Phoenix instant app to run";

    @Before
    @After
    public void copySample() throws Exception {
        // Running both before and after each test means a list rewritten by one test never reaches
        // the next. The /. suffix copies the folder's contents, hidden files included, over what
        // is already there. mkdir -p lets this succeed when the folders already exist.
        ShellUtils.execCommand("mkdir -p /data/app /data/app-resource && cp -r stubs/app-resource/. /data/app-resource/", false);
    }

    private static void writeList(String json) throws Exception {
        Files.writeString(Path.of("/data/app-resource/applist.json"), json);
    }

    @Test
    public void listShowsEachAppUnderTheHeader() throws Exception {
        // Row 0 is always the header, so the sample's two apps take rows 1 and 2.
        assertEquals(List.of(HEADER, "Calculator", "Notes"), Launcher.rows(Launcher.start()));
    }

    @Test
    public void listThatIsNotJsonShowsOnlyTheHeader() throws Exception {
        writeList("{\"apps\": [");
        assertEquals(List.of(HEADER), Launcher.rows(Launcher.start()));
    }

    @Test
    public void tapLinksInstallsAndLaunchesTheApp() throws Exception {
        // Removing any earlier link means the symbolic link asserted below can only come from this
        // tap.
        Files.deleteIfExists(Path.of("/data/app/notes"));
        Intent started = Launcher.tap(Launcher.start(), 2);
        assertTrue(Files.isSymbolicLink(Path.of("/data/app/notes")));
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.NotesActivity"), started.getComponent());
        // The flags must equal FLAG_ACTIVITY_NEW_TASK exactly, so any extra flag fails this check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void tapOnTheHeaderOrOnAFolderWithNoAppStartsNothing() throws Exception {
        assertNull(Launcher.tap(Launcher.start(), 0));
        // The only entry names the appDir "missing", which is not in the sample, so a tap on row 1
        // must start nothing.
        writeList("{\"apps\": [{\"appDir\": \"missing\", \"packageName\": \"com.example.missing\", \"appName\": \"Missing\"}]}");
        assertNull(Launcher.tap(Launcher.start(), 1));
    }
}
