package com.melsavio.preinstallapps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class ShellUtils {

    /**
     * Runs the command in su when isRoot, else in sh, and waits for it to end. The result's
     * errorMsg holds what the command wrote to its error output, "" when nothing.
     */
    public static CommandResult execCommand(String command, boolean isRoot) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
        OutputStream os = process.getOutputStream();
        // The trailing exit and the close end the shell once the command has run; without them the
        // reads below would wait for input that never comes.
        os.write((command + "\nexit\n").getBytes());
        os.close();
        // Standard output is read to its end and dropped; only error output reaches the result.
        read(process.getInputStream());
        String errorMsg = read(process.getErrorStream());
        process.waitFor();
        return new CommandResult(errorMsg);
    }

    private static String read(InputStream stream) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line;
        while ((line = reader.readLine()) != null) {
            // Lines are joined with "\n" and no newline is added at the end, so the output
            // "a\nb\n" gives "a\nb".
            text.append(text.length() == 0 ? "" : "\n").append(line);
        }
        reader.close();
        return text.toString();
    }

    public static class CommandResult {
        public final String errorMsg;

        public CommandResult(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }
}
