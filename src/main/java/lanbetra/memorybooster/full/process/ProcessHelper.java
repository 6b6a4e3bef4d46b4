/*
 * Force-stops apps through a root helper program. The constructor copies forcestop.jar from assets
 * into the app's files directory if it is absent, then starts a su shell that launches that jar's
 * Main through app_process, passing it the path of a command file. After that, forceStop writes
 * text commands into that file rather than into the shell's input, and destroy writes an exit
 * command before ending the process. The shell process and its input stream are static, so all
 * instances share one helper, and isRemoteOk reflects whichever instance started it last. kill
 * takes a separate route through ActivityManager.restartPackage and needs no shell.
 */
package lanbetra.memorybooster.full.process;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ProcessHelper {
    private static final String TAG = ProcessHelper.class.getSimpleName();
    /**
     * The same name is used for the asset, the copied file under getFilesDir and the CLASSPATH
     * entry, so all three stay in step.
     */
    private static final String remoteAppFileName = "forcestop.jar";
    private Context context;
    private static Process remoteProcess = null;
    private static DataOutputStream dos = null;
    private String cmdFilePath = null;

    public ProcessHelper(Context context) {
        setContext(context);
        // This path is the helper's only argument, and exec overwrites this file with each
        // command.
        cmdFilePath = getContext().getFilesDir().getPath() + "/cmd";
        // Order matters here: the jar must be in place before runRemoteProcess puts it on the
        // CLASSPATH.
        checkRcJarFile();
        runRemoteProcess();
    }

    // force close
    public boolean kill(String packageName) {
        // Returns false only when the call throws, so true does not prove that the package
        // stopped.
        boolean issuccessful = true;
        try {
            ActivityManager activityManger = (ActivityManager) getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityManger.restartPackage(packageName);
        } catch (Exception e) {
            e.printStackTrace();
            issuccessful = false;
        }
        return issuccessful;
    }

    public void forceStop(String pkgname) {
        List<String> pkgnameList = new ArrayList<String>();
        pkgnameList.add(pkgname);
        forceStop(pkgnameList);
    }

    public void forceStop(List<String> pkgname) {
        boolean ret = isRemoteOk();
        if (ret) {
            // Builds "kill`" followed by the package names joined with "&", e.g. ["a.b","c.d"]
            // gives "kill`a.b&c.d". A name containing ".inputmethod" is left out but its separator
            // is still written, so ["a.b","x.inputmethod","c.d"] gives "kill`a.b&&c.d".
            StringBuilder b = new StringBuilder();
            b.append("kill");
            b.append("`");
            for (int i = 0; i < pkgname.size(); i++) {
                if (!pkgname.get(i).contains(".inputmethod")) {
                    b.append(pkgname.get(i));
                }
                if (i < pkgname.size() - 1) {
                    b.append("&");
                }
            }
            // When no shell is running, nothing is written and only the error is logged.
            ret = exec(b.toString());
        }
        if (!ret) {
            Log.e(TAG, "forceStop(): fail");
        }
        try {
            // Pauses 30 ms on every call, whether or not the command was written.
            Thread.sleep(30);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * run forcestop jar file from the app's files directory
     */
    public void runRemoteProcess() {
        try {
            String SU = new String(new char[]{'s', 'u'});
            remoteProcess = Runtime.getRuntime().exec(SU);//remoteProcess是个进程
            dos = new DataOutputStream(remoteProcess.getOutputStream());//dos是个管道，这个管道和remoteProcess的输出流连接

            // The last line uses exec, so the shell is replaced by app_process running the
            // helper's Main with cmdFilePath as its argument; anything written to dos afterwards
            // goes to that program's input, not to a shell.
            String cmd[] = new String[]{
                    "export LD_LIBRARY_PATH=$LD_LIBRARY_PATH",
                    "export CLASSPATH=" + getContext().getFilesDir().getPath() + "/" + remoteAppFileName,
                    "exec app_process /system/bin lib.android.forcestop.Main " + cmdFilePath
            };
            //cmd代表命令行
            for (int i = 0; i < cmd.length; i++) {
                dos.writeBytes(cmd[i] + "\n");
                dos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure both statics are cleared, so isRemoteOk turns false and forceStop
            // becomes a logged no-op.
            try {
                if (dos != null) {
                    dos.close();
                    dos = null;
                }
                if (remoteProcess != null) {
                    remoteProcess.destroy();
                    remoteProcess = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * 校验 rcJar文件，校验文件是否可用，如果确少文件，则从assets /files下copy jar文件过来，以供执行shell脚本
     */
    private void checkRcJarFile() {
        //copy file from assets to files directory
        File checkFile = new File(getContext().getFilesDir(), remoteAppFileName);
        // Copies only when the file is missing; an existing file is kept as is, whatever its
        // content.
        if (!checkFile.exists()) {
            FileOutputStream fos = null;
            InputStream fis = null;
            try {
                try {
                    checkFile.getParentFile().mkdirs();
                    checkFile.createNewFile();
                    fos = new FileOutputStream(checkFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the output file cannot be opened, the method returns without copying; the
                    // finally block still runs but has nothing open to close.
                    return;
                }
                fis = getContext().getAssets().open(remoteAppFileName);
                // The buffer is sized from available(), and the copy is done with a single read
                // and a single write.
                int size = fis.available();
                Log.e(TAG, "checkRcJarFile(): file size=" + size);
                byte[] buffer = new byte[size];
                fis.read(buffer);
                fos.write(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e2) {
                }
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Replaces the command file's whole content with one newline-terminated line. Returns true
     * once the file is written, which only means the write succeeded.
     */
    private boolean exec(String cmds) {
        boolean ret = false;
        try {
            File localFile = new File(cmdFilePath);
            FileOutputStream fos = new FileOutputStream(localFile);
            cmds = cmds + "\n";
            fos.write(cmds.getBytes());
            fos.close();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return ret;
    }

    public static boolean isRemoteOk() {
        return remoteProcess != null;
    }

    public void destroy() {
        if (remoteProcess != null) {
            try {
                // "exit`" follows the same word-then-backtick form as the kill command.
                exec("exit`");
                remoteProcess.destroy();
                remoteProcess = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Context getContext() {
        return this.context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
