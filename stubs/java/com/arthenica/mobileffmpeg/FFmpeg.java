/*
 * Stand-in for mobile-ffmpeg's FFmpeg (the library is not served): hands the same arguments to the
 * machine's ffmpeg program and waits for it. While it runs, each "time=" progress report of ffmpeg
 * goes to the statistics callback set in Config; cancel() stops the running command, which then ends
 * with RETURN_CODE_CANCEL.
 */
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static volatile Process running;
    private static volatile boolean cancelled;

    private FFmpeg() {
    }

    /** Runs ffmpeg with these arguments; answers its exit code (RETURN_CODE_CANCEL when cancelled). */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-hide_banner");
        for (String a : arguments) {
            command.add(a);
        }
        cancelled = false;
        StringBuilder output = new StringBuilder();
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            running = p;
            p.getOutputStream().close();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = in.read()) != -1) {
                    if (c == '\r' || c == '\n') {
                        report(line.toString());
                        output.append(line).append('\n');
                        line.setLength(0);
                    } else {
                        line.append((char) c);
                    }
                }
                output.append(line);
            }
            int rc = p.waitFor();
            Config.finished(cancelled ? Config.RETURN_CODE_CANCEL : rc, output.toString());
        } catch (Exception e) {
            Config.finished(1, output.append(e).toString());
        } finally {
            running = null;
        }
        return Config.getLastReturnCode();
    }

    private static void report(String line) {
        Matcher m = TIME.matcher(line);
        if (m.find()) {
            double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                    + Double.parseDouble(m.group(3));
            Config.statistics(new Statistics((int) Math.round(seconds * 1000)));
        }
    }

    /** Stops the running command, if any. */
    public static void cancel() {
        Process p = running;
        if (p != null) {
            cancelled = true;
            p.destroy();
        }
    }
}
