/*
 * Checks FileLogHelper end to end under Robolectric, with its log input read from the file named
 * by LOGCAT_FILE. The test starts the helper before init to check that it is refused. It then sets
 * the pid, seeds four old logs with ascending times, writes four log lines and starts the helper.
 * It waits for one new log file holding only this process's PLDroidMediaStreaming lines and checks
 * that just the two newest old files remain. Finally it stops the helper and waits for the stop
 * message in the log.
 */
package app.logging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

import static com.pelnelix.ventures.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FileLogHelperTest {

    private static final String MINE = "01-02 10:00:00.100  4242  4250 I PLDroidMediaStreaming: mine";
    private static final String MINE_VERBOSE = "01-02 10:00:00.400  4242  4250 V PLDroidMediaStreaming: mine too";

    @Test
    public void copiesTaggedLinesOfThisProcessKeepingThreeFiles() throws Exception {
        FileLogHelper helper = new FileLogHelper();
        helper.start();
        assertFalse("start before init is refused", helper.running);

        // Set before start so the helper runs as pid 4242, the pid on the two lines expected in
        // the output.
        ShadowProcess.setPid(4242);
        helper.init(RuntimeEnvironment.getApplication());
        File dir = new File(helper.getLogDirectory());
        dir.mkdirs();
        for (int i = 0; i < 4; i++) {
            File old = new File(dir, "old" + i + ".log");
            old.createNewFile();
            // Ascending times make old0 the oldest and old3 the newest, so keeping three files in
            // all leaves old2, old3 and the new log.
            old.setLastModified(1_000_000_000L + i * 1000L);
        }
        // logcat (stubs/bin/logcat) streams this file
        Path feed = Paths.get(System.getenv("LOGCAT_FILE"));
        // Only the first and last lines match both the tag and pid 4242; the other two differ in
        // tag or pid, and the verbose last line shows that log level does not filter.
        Files.write(feed, Arrays.asList(MINE,
                "01-02 10:00:00.200  4242  4250 I OtherTag: other tag",
                "01-02 10:00:00.300  1777  1780 E PLDroidMediaStreaming: other process",
                MINE_VERBOSE), StandardCharsets.UTF_8);
        helper.start();

        File[] log = new File[1];
        waitUntil(() -> {
            File[] files = dir.listFiles((d, name) -> name.startsWith("com.pelnelix.ventures_"));
            log[0] = files.length == 1 ? files[0] : null;
            // Waits for the last expected line, not just the file, since the file can exist before
            // all lines are written; an unreadable file reads as empty.
            return log[0] != null && read(log[0]).contains("mine too");
        });
        assertEquals(Arrays.asList(MINE, MINE_VERBOSE), Files.readAllLines(log[0].toPath()));
        // Sorted because File.list returns names in no set order; the new file's "com." prefix
        // sorts before "old".
        String[] kept = dir.list();
        Arrays.sort(kept);
        assertArrayEquals(new String[]{log[0].getName(), "old2.log", "old3.log"}, kept);

        // the dump thread ends on the next line after stop
        helper.stop();
        Files.write(feed, Arrays.asList(MINE), StandardOpenOption.APPEND);
        waitUntil(() -> ShadowLog.getLogsForTag("PLDroidMediaStreaming").stream()
                .anyMatch(item -> item.msg.endsWith("FileLogHelper stop.")));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
