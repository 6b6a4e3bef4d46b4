package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Stand-in for libsuperuser's Shell, with only the root check: it really asks su for a shell.
 */
public class Shell {

    public static class SU {

        /**
         * Runs "id" through su and says whether it ran as uid 0. Nothing is ever read from the
         * user: su's input gets the command and is closed.
         */
        public static boolean available() {
            Process process = null;
            try {
                process = Runtime.getRuntime().exec("su");
                OutputStream in = process.getOutputStream();
                in.write("id\nexit\n".getBytes());
                in.close();
                BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                boolean root = false;
                while ((line = out.readLine()) != null) {
                    root |= line.contains("uid=0");
                }
                return process.waitFor() == 0 && root;
            } catch (Exception e) {
                return false;
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }
    }
}
