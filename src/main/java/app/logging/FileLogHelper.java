/*
 * Copies this process's lines from a logcat child process into size-rotated files. init must run
 * first: it resolves the log directory and sets initialized, and start and stop refuse to work
 * without it. start sets the volatile running flag and launches a LogDumpThread. That thread reads
 * logcat, keeps lines containing the pid digits, rolls to a new file at 3 MiB and prunes the
 * oldest files beyond maxFiles. stop only clears running, which the thread sees the next time it
 * loops.
 */
package app.logging;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileLogHelper {
    public Context context;
    public String logDirectory;
    public int pid;
    /**
     * Limit on files kept in the directory; the file just opened counts toward it.
     */
    public int maxFiles = 3;
    public volatile boolean running = false;
    public volatile boolean initialized = false;
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-HH-mm-ss");
    public static FileLogHelper instance;

    /**
     * Lazily creates one shared instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized FileLogHelper getInstance() {
        if (instance == null)
            instance = new FileLogHelper();

        return instance;
    }

    // Stores the application context, the process id and resolves the log directory
    public void init(Context context) {
        if (context == null) {
            Logger.LOG_FILE.error("FileLogHelper", "Error: context is null!");
            return;
        }

        this.context = context.getApplicationContext();
        this.pid = android.os.Process.myPid();

        // Uses the app's external files directory when storage is mounted and that directory is
        // available, otherwise internal storage.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && this.context.getExternalFilesDir(null) != null)
            logDirectory = this.context.getExternalFilesDir(null).getPath() + File.separator + "Pili";
        else
            logDirectory = this.context.getFilesDir().getAbsolutePath() + File.separator + "Pili";

        // Set only after the directory is resolved; a null context leaves start() and stop()
        // refusing to run.
        this.initialized = true;

        Logger.LOG_FILE.info("FileLogHelper", "FileLogHelper init, log file directory: " + logDirectory);
    }

    public class FileAgeComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            long file1Modified = file1.lastModified();
            long file2Modified = file2.lastModified();
            // Returns -1 when file1 is older, so an ascending sort puts the oldest files first;
            // equal times give 1.
            return file1Modified < file2Modified ? -1 : 1;
        }
    }

    public class LogDumpThread extends Thread {
        public Process process;
        public BufferedReader reader;
        public FileOutputStream output;

        @Override
        public void run() {
            try {
                // Logcat prints one tag at verbose level and silences every other tag; its output
                // is read line by line below.
                process = Runtime.getRuntime().exec("logcat -v threadtime PLDroidMediaStreaming:V *:S");
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                File baseDirectory = new File(logDirectory);
                // mkdir creates only this last level; its parent is the app files directory chosen
                // in init.
                if (!baseDirectory.exists())
                    baseDirectory.mkdir();

                File logFile = null;
                // running is checked only before each blocking readLine, so after stop() the loop
                // ends once the next line arrives or logcat's stream ends.
                while (running) {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    if (line.length() == 0)
                        continue;

                    // max 3MB each file
                    if (logFile == null || logFile.length() >= 3145728) {
                        // Runs for the first line and whenever the current file reaches 3145728
                        // bytes (3 × 1024 × 1024); names carry a timestamp to the second.
                        logFile = new File(baseDirectory, Utils.getFileNamePrefix(context) + "_" +
                                dateFormat.format(new Date()) + ".log");
                        Logger.LOG_FILE.info("FileLogHelper", "FileLogHelper init, log file path: " + logFile.getAbsolutePath());
                        // Closes the previous file before the stream is replaced, so its handle is
                        // released.
                        if (output != null) {
                            output.close();
                        }
                        output = new FileOutputStream(logFile);

                        // check how many files exist in the logging folder and remove
                        // older files based on max number allowed to be stored.
                        File[] files = baseDirectory.listFiles();
                        // Arrays.asList wraps the array, so sorting the list also reorders files;
                        // the new file already exists here and, as the newest, sorts last. With
                        // maxFiles 3 and 5 files, the 2 oldest are deleted.
                        List<File> fileList = Arrays.asList(files);
                        Collections.sort(fileList, new FileAgeComparator());
                        if (files.length > maxFiles) {
                            // oldest files at the beginning
                            int numToDelete = files.length - maxFiles;
                            for (int i = 0; i < numToDelete; i++) {
                                File f = fileList.get(i);
                                f.delete();
                            }
                        }
                    }

                    // filter log with PID of current process
                    if (line.contains(Integer.toString(pid))) {
                        // append the line to the file
                        output.write((line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                Logger.LOG_FILE.error("FileLogHelper", "Error on dumping log: " + e.getMessage());
            } finally {
                // Runs after a normal end, a stop or an IOException; destroying the process ends
                // the logcat child.
                if (process != null) {
                    process.destroy();
                    process = null;
                }

                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (output != null) {
                    try {
                        output.flush();
                        output.close();
                        output = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Logger.LOG_FILE.info("FileLogHelper", "FileLogHelper stop.");
            }
        }
    }

    /**
     * Synchronized with stop; running is set before the thread starts, so a second start call
     * returns early.
     */
    public synchronized void start() {
        if (!initialized) {
            Logger.LOG_FILE.error("FileLogHelper", "Can not start log file, must call StreamingEnv.init first!!!");
            return;
        }

        if (running) {
            Logger.LOG_FILE.info("FileLogHelper", "Already started!");
            return;
        }

        running = true;

        new LogDumpThread().start();
    }

    /**
     * Does not wait for the dump thread; files are flushed and closed in its finally block.
     */
    public synchronized void stop() {
        if (!initialized) {
            Logger.LOG_FILE.error("FileLogHelper", "Log helper is not working, must call StreamingEnv.init first!!!");
            return;
        }

        Logger.LOG_FILE.info("FileLogHelper", "stop log file!");
        running = false;
    }

    public String getLogDirectory() {
        return logDirectory;
    }
}
