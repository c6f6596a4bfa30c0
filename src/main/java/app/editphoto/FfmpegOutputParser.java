package app.editphoto;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads what ffmpeg's console output says about the files it wrote.
 */
public class FfmpegOutputParser {

    private static final Pattern OUTPUT_FORMAT = Pattern.compile("Output (#\\d+, \\w+)");

    /**
     * Gives the first output's number and format, "#0, mp4" for "Output #0, mp4, to 'a.mp4':",
     * or null when the text names no output.
     */
    public static String findFormat(String output) {
        Matcher matcher = OUTPUT_FORMAT.matcher(output);
        return matcher.find() ? matcher.group(1) : null;
    }
}
