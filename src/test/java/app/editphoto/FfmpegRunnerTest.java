/*
 * Runs a real ffmpeg command through FfmpegRunner under Robolectric. It checks that a second
 * command is refused while the first runs, that progress lines reach the callback, and that the
 * final message names the output format.
 */
package app.editphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FfmpegRunnerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> lines = new ArrayList<>();
    private String output;

    @Test
    public void runsOneCommandAtATimeAndStreamsItsProgress() throws Exception {
        FfmpegRunner runner = FfmpegRunner.getInstance(RuntimeEnvironment.getApplication());
        File tone = new File(folder.getRoot(), "tone.wav");
        // This generates a 2-second sine tone with lavfi and writes it to a WAV file in the
        // temporary folder.
        runner.execute(new String[]{"-f", "lavfi", "-i", "sine=duration=2", tone.getPath()}, new FfmpegCallback() {
            @Override
            public void onProgress(String line) {
                lines.add(line);
            }

            @Override
            public void onSuccess(String message) {
                output = message;
            }
        });
        boolean busy = false;
        try {
            // This is issued right after the first command, so the runner must still be busy; the
            // empty callback compiles only because FfmpegCallback has no method that must be
            // overridden.
            runner.execute(new String[]{"-version"}, new FfmpegCallback() {
            });
        } catch (FfmpegBusyException e) {
            busy = true;
        }
        assertTrue(busy);
        // Idles Robolectric's main looper so callbacks posted to it run, polling every 20 ms until
        // onSuccess sets output or 20 s pass.
        for (long end = System.currentTimeMillis() + 20000; output == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(tone.length() > 0);
        // A 2-second tone must produce a progress line at time=00:00:02.00.
        assertTrue(lines.stream().anyMatch(line -> line.contains("time=00:00:02.00")));
        // findFormat must pick out the stream label of the WAV output from the success message.
        assertEquals("#0, wav", FfmpegOutputParser.findFormat(output));
    }
}
