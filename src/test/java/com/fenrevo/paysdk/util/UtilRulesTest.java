/*
 * Tests three helpers the login screens rely on. FileStorage, with both flags set, writes a device
 * file holding the id together with a 32-character check and reads it back only if the check still
 * matches. DeviceId writes a new id over a checked file whose content is not an id. TimeAgo
 * formats the gap between two second counts, and StringUtils.maskAccount hides part of mail names.
 */
package com.fenrevo.paysdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Rules the login screens rest on: the checksummed device file, "time ago" and masked accounts. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void checksummedFileRoundTripsAndRejectsTampering() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String id = "0f8fad5b-d9cb-469f-a165-70867728950e";
        // Before any write, the file is absent and reading it gives null.
        assertNull(FileStorage.readFile(ctx, "hcplaydata.txt", true, true));
        assertTrue(FileStorage.writeFile(ctx, "hcplaydata.txt", id, true, true));
        File file = new File(ctx.getExternalFilesDir(null), "hcplaydata.txt");
        String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The 36-character id is stored as 68 characters, and not in plain text.
        assertEquals(id.length() + 32, stored.length());
        assertFalse(stored.contains(id));
        assertEquals(id, FileStorage.readFile(ctx, "hcplaydata.txt", true, true));

        // Changing the first character breaks the check, so the read gives null rather than
        // altered content.
        Files.write(file.toPath(), ("f" + stored.substring(1)).getBytes(StandardCharsets.UTF_8));
        assertNull(FileStorage.readFile(ctx, "hcplaydata.txt", true, true));

        // a checksummed file that holds no id gets a new id written over it
        assertTrue(FileStorage.writeFile(ctx, "hcplaydata.txt", id.replace('0', 'z'), true, true));
        // Clearing the static id makes DeviceId read the file again instead of reusing the earlier
        // id.
        DeviceId.deviceUuid = null;
        String made = new DeviceId(ctx).getDeviceId();
        // The new id is what is now stored, in the same checked form.
        assertEquals(made, FileStorage.readFile(ctx, "hcplaydata.txt", true, true));
    }

    @Test
    public void timeAgoNamesTheTwoLargestUnits() {
        // A gap of 0 gives the "just now" text, and the two arguments can come in either order:
        // 1000 and 1125 give a gap of 125 s, shown as 2 minutes 5 seconds.
        assertEquals("刚刚", TimeAgo.formatTimeAgo(1000, 1000));
        assertEquals("45秒前", TimeAgo.formatTimeAgo(1045, 1000));
        assertEquals("2分5秒前", TimeAgo.formatTimeAgo(1000, 1125));
        // 120 s is exactly 2 minutes, so the empty seconds part is left out.
        assertEquals("2分前", TimeAgo.formatTimeAgo(1120, 1000));
        assertEquals("1小时30分前", TimeAgo.formatTimeAgo(10000, 15400));
        // A gap of 264600 s shows only the day count, 3, dropping the 1 h 30 min left over.
        assertEquals("3天前", TimeAgo.formatTimeAgo(0, 3 * 86400 + 5400));
    }

    @Test
    public void maskAccountHidesTheMiddleOfLongMailNames() {
        // An 8-character name keeps its first two and last three characters around the stars.
        assertEquals("ab***fgh@mail.com", StringUtils.maskAccount("abcdefgh@mail.com"));
        // A 5-character name keeps only its first two; names of four characters or fewer, and
        // accounts without a domain, are left as they are.
        assertEquals("ab***@mail.com", StringUtils.maskAccount("abcde@mail.com"));
        assertEquals("abcd@mail.com", StringUtils.maskAccount("abcd@mail.com"));
        assertEquals("player01", StringUtils.maskAccount("player01"));
        assertNull(StringUtils.maskAccount(null));
    }
}
