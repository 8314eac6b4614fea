/*
 * Runs an external command with a time limit and returns its standard output as one string.
 * execute starts a ProcessRunner thread and waits for it up to the timeout. ProcessRunner starts
 * the process, plus a StreamReader thread that drains standard output while the process runs, and
 * then stores the text and the exit code. If the runner has not finished in time, it is
 * interrupted, and execute returns whatever output was set, which is null if none was.
 */
package ralraro.thread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Shell工具类
 * 
 */
public class ShellCommand extends Thread {
    /**
     * 执行Shell命令
     * 
     * @param command
     * @param timeoutMillis
     * @return 执行结果
     */
    public static String execute(final String command, final long timeoutMillis) {
        return execute(command, timeoutMillis, 1000);
    }

    /**
     * 执行Shell命令
     * 
     * @param command
     * @param timeoutMillis
     * @param pause
     * @return 执行结果
     */
    public static String execute(final String command, final long timeoutMillis, final long pause) {
        final ProcessRunner runner = new ProcessRunner(command, pause);

        runner.start();

        try {
            // An interrupt of the calling thread during the wait is ignored, and control falls
            // through to the alive check.
            runner.join(timeoutMillis);
        } catch ( InterruptedException e ) {
            // ignore
        }

        // Interrupting the runner while it is in waitFor makes it record Integer.MIN_VALUE and
        // destroy the process, and its output is then never set.
        if ( runner.isAlive() ) {
            // Thread still alive, we need to abort
            runner.interrupt();
        }

        // Null when the runner has not set any output, for example after a timeout or an
        // IOException.
        return runner.getOutput();
    }

    /**
     * 外部程序执行线程.
     * 
     */
    public static class ProcessRunner extends Thread {
        /**
         * Stays 0 until set. It then holds the process exit value on success, Integer.MAX_VALUE
         * when exec throws IOException, or Integer.MIN_VALUE when the runner is interrupted.
         */
        private Integer exitCode      = 0;           ;
        private String  output        = null;
        private String  command       = null;

        private long    timeoutMillis = 1000;

        public ProcessRunner(String cmd, long timeoutMillis) {
            setCommand(cmd);
            setTimeout(timeoutMillis);
        }

        @Override
        public void run() {
            Process process = null;
            try {
                // Runtime.exec(String) splits the command on whitespace and runs it without a
                // shell, so pipes and quoting are not interpreted.
                process = Runtime.getRuntime().exec(getCommand());
                // Output is read while the process runs, so a full pipe buffer does not block it.
                StreamReader is = new StreamReader(process.getInputStream());
                is.start();
                int exitValue = process.waitFor();

                try {
                    // After the process exits, the reader gets up to one second to finish
                    // draining; if it is still busy, its result may not be set yet.
                    is.join(1000);
                } catch ( InterruptedException e ) {
                    // ignore
                }

                if ( is.isAlive() ) { // read input stream failed accurated.
                    is.interrupt();
                }

                String val = is.getResult();
                setExitCode(exitValue);
                setOutput(val);

                // The process is destroyed only after its output has been taken.
                process.destroy();
            } catch ( IOException io ) {
                setExitCode(Integer.MAX_VALUE);
            } catch ( InterruptedException ex ) {
                setExitCode(Integer.MIN_VALUE);
                if ( process != null ) {
                    process.destroy();
                }
            }
        }

        public String getCommand() {
            return command;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public void setExitCode(Integer exitCode) {
            this.exitCode = exitCode;
        }

        public String getOutput() {
            return output;
        }

        public void setOutput(String output) {
            this.output = output;
        }

        public void setTimeout(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
        }
    }

    /**
     * 外部程序输入流读取器.
     * 
     */
    public static class StreamReader extends Thread {
        private InputStream stream = null;
        private String      result;

        public StreamReader(InputStream is) {
            setStream(is);
        }

        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();

            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new InputStreamReader(stream));

                String line = reader.readLine();
                // Lines are joined without separators, so output holding the lines a and b becomes
                // "ab".
                while ( line != null ) {
                    sb.append(line);
                    line = reader.readLine();
                }

                // Closing the reader here and nulling it keeps the finally block from closing it a
                // second time.
                reader.close();
                reader = null;

                setResult(sb.toString());
            } catch ( Exception ex ) {
                // Any failure while reading leaves a null result rather than partial text.
                setResult(null);
            } finally {
                if ( reader != null ) {
                    try {
                        reader.close();
                        reader = null;
                    } catch ( IOException ex ) {
                    }
                }
            }

        }

        public void setStream(InputStream stream) {
            this.stream = stream;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
