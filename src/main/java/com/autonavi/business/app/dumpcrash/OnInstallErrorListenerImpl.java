/*
 * Classifies crashes caused by missing classes, resources or native libraries, and collects
 * native-library error files for upload. needShowErrorReportDialog walks a throwable's cause chain
 * and stores the first matching error kind in type_value, which getErrorType then returns. Both
 * the constructor and InstallErrorActivity.finish start asyncUploadErrorSO on its own thread. That
 * thread zips .so and .txt files from the uploadsoerr directory into one archive while on WiFi and
 * calls an optional CloseDialog when it stops early or fails. showErrorReportDialog and
 * InstallErrorActivity both end the process with System.exit(0).
 */
package com.autonavi.business.app.dumpcrash;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.common.tool.OnInstallErrorListener;
import com.autonavi.common.tool.Utils;
import com.autonavi.foundation.common.AMapNetworkState;
import com.autonavi.foundation.utils.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.CrashState;

public class OnInstallErrorListenerImpl implements OnInstallErrorListener {
    /**
     * Codes 1–5 are what getErrorType reports; 5 (MD5_SO_ERROR) is the starting value and the
     * fallback.
     */
    private static final int NOT_FIND_RESOUCE = 1;
    private static final int CLASS_NOTFOUND = 2;
    private static final int NO_CLASS_DEfFOUND = 3;
    private static final int UNSAT_LINK_ERROR = 4;
    private static final int MD5_SO_ERROR = 5;
    private static final String TYPE_VALUE = "typevalue";
    /**
     * Holds the code from the last positive match and is overwritten on each one; a false result
     * leaves the old value in place.
     */
    private int type_value;

    public OnInstallErrorListenerImpl() {
        type_value = MD5_SO_ERROR;
        // Each new instance starts its own upload thread, and the null dialog means no callback
        // runs when that thread stops.
        asyncUploadErrorSO(null);
    }

    @Override
    public boolean needShowErrorReportDialog(Throwable ex) {
        // A null cause ends the recursion, so a chain with none of the four types yields false.
        if (ex == null) {
            return false;
        }
        if (!(ex instanceof ClassNotFoundException) && !(ex instanceof NoClassDefFoundError)
                && !(ex instanceof Resources.NotFoundException) && !(ex instanceof UnsatisfiedLinkError)) {
            // Recurses down the cause chain. For example, a RuntimeException wrapping an
            // UnsatisfiedLinkError misses here, its cause matches on the next call, type_value
            // becomes 4, and the result is true.
            return needShowErrorReportDialog(ex.getCause());
        }

        type_value = addErrorType(ex);
        return true;
    }

    @Override
    public int getErrorType() {
        return type_value;
    }

    /**
     * Called only after one of the four types has matched, so the last branch is a fallback.
     */
    private int addErrorType(Throwable ex) {
        if (ex instanceof Resources.NotFoundException) {
            return NOT_FIND_RESOUCE;
        } else if (ex instanceof ClassNotFoundException) {
            return CLASS_NOTFOUND;
        } else if (ex instanceof NoClassDefFoundError) {
            return NO_CLASS_DEfFOUND;
        } else if (ex instanceof UnsatisfiedLinkError) {
            return UNSAT_LINK_ERROR;
        } else {
            return MD5_SO_ERROR;
        }
    }

    @Override
    public void showErrorReportDialog(Throwable ex) {
        Activity activity = AMapAppGlobal.getTopActivity();
        // With no top activity this throws. On the main thread the process exits. On any other
        // thread the method returns with no effect.
        if (activity == null) {
            throw new RuntimeException("getTopActivity == null");
        } else if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            System.exit(0);
        }
    }
    /**
     * WiFi 下把 uploadsoerr 目录中的 so/txt 文件压缩（总大小上限 2M）后准备上传
     *
     * @return 已启动的后台线程
     */
    private static Thread asyncUploadErrorSO(final CloseDialog dialog){

        // The same directory is both the source of the zipped files and the place where the
        // archive is written.
        final File errSoUploadDir = new File(FileUtil.getAppSDCardFileDir(),
                "uploadsoerr");


        Runnable uploadRunnable = new Runnable() {

            private static final int BUF_SIZE = 1024;


            // Returns true only once the archive has been written and flushed. It returns false
            // when no .so or .txt file is present or when anything throws. If the directory is
            // missing, listFiles returns null, and the loop's NullPointerException is caught by
            // the outer catch.
            final boolean zipErrorSo(File resultFile, long maxSize) {
                try {
                    if (errSoUploadDir == null) {
                        return false;
                    }
                    File [] files = errSoUploadDir.listFiles();
                    // The .txt check runs before length, so text files come first. .so files of
                    // equal length are ordered by path, so the set keeps each of them.
                    TreeSet<SoInfo> srcFiles = new TreeSet<SoInfo>(new Comparator<SoInfo>() {

                        @Override
                        public int compare(SoInfo object1, SoInfo object2) {
                            if(object1.file.getPath().endsWith(".txt")){
                                return -1;
                            }

                            if(object2.file.getPath().endsWith(".txt")){
                                return 1;
                            }

                            return object1.len != object2.len ? Long.compare(object1.len, object2.len)
                                    : object1.file.compareTo(object2.file);
                        }
                    });
                    for (File file : files) {
                        if(file.getPath().endsWith(".so") || file.getPath().endsWith(".txt")) {
                            SoInfo info = new SoInfo();
                            info.file = file;
                            info.len = file.length();
                            srcFiles.add(info);
                        }
                    }
                    if(srcFiles.size() <= 0){
                        return false;
                    }
                    ZipOutputStream out = null;
                    try {
                        // false truncates any archive left from an earlier run. The archive's .jpg
                        // name fails the .so/.txt filter, so it is never zipped into itself.
                        out = new ZipOutputStream(new FileOutputStream(
                                resultFile, false));

                        byte buffer[] = new byte[BUF_SIZE];
                        int lenSum = 0;
                        int len = 0;
                        for (SoInfo soInfo : srcFiles) {
                            len = (int) soInfo.len;
                            lenSum +=len;
                            // The file that crosses the cap is skipped, and so is every file after
                            // it. With the 2097152-byte cap, .so files of 1.5 MB and 0.8 MB bring
                            // the sum to 2.3 MB on the second file, so only the first is archived.
                            if(lenSum > maxSize) {
                                break;
                            }
                            File srcFile = soInfo.file;
                            BufferedInputStream in = new BufferedInputStream(
                                    new FileInputStream(srcFile));
                            // Entries use the bare file name, which is unique because all files
                            // come from one directory.
                            out.putNextEntry(new ZipEntry(srcFile.getName()));
                            int realLength;
                            while ((realLength = in.read(buffer, 0,
                                    BUF_SIZE)) > 0) {
                                out.write(buffer, 0, realLength);
                            }
                            out.closeEntry();
                            in.close();
                        }
                        out.flush();
                        return true;
                    } catch (Throwable e) {

                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }

                        } catch (IOException e) {

                        }
                    }
                } catch (Throwable e) {

                }
                return false;
            }
            // The length is read once while listing, and both the sort order and the size cap use
            // that value.
            class SoInfo{
                File file;
                long len;
            }

            @Override
            public final void run() {
                try {
                    File tempUploadFile = null;
                    // When WiFi is off, or zipping fails, tempUploadFile stays null and control
                    // takes the early-exit path below.
                    if (AMapNetworkState.isWifiConnected()) {
                        tempUploadFile = new File(errSoUploadDir, "errorsoupload.jpg");

                        // Creates the directory so that FileOutputStream can create the archive
                        // inside it.
                        if(!tempUploadFile.getParentFile().exists()){
                            tempUploadFile.getParentFile().mkdirs();
                        }

                        if(!zipErrorSo(tempUploadFile, 1024*1024*2)){
                            tempUploadFile = null;
                        }

                    }

                    if (tempUploadFile == null) {
                        // When this comes from InstallErrorActivity, dismiss ends the process.
                        // When it comes from the constructor, dialog is null and the thread just
                        // ends.
                        if(dialog != null){
                            dialog.dismiss();
                        }
                        return;
                    }
                    final String dumpFilePath = tempUploadFile.getPath();
                    ArrayList<String> fileList = new ArrayList<String>();
                    fileList.add(dumpFilePath);
                    HashMap<String, File> files = new HashMap<String, File>();
                    if (fileList.size() > 0) {
                        String key = "picture";
                        // 添加文件信息
                        for (int i = 0; i < fileList.size(); i++) {
                            String filename = fileList.get(i);
                            if (!TextUtils.isEmpty(filename)) {
                                File file = new File(filename);
                                // The first file is keyed "picture" and later ones "picture1",
                                // "picture2" and so on. The list holds one path, so the only key
                                // is "picture".
                                if (i != 0) {
                                    key = "picture" + String.valueOf(i);
                                }
                                files.put(key, file);
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Any failure prints the trace and still invokes the callback, so a
                    // process-ending dialog ends the process here as well.
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }

            }
        };
        Thread thread = new Thread(uploadRunnable,"uploadEso");
        thread.start();
        return thread;
    }

    /**
     * The upload thread calls this when it stops without an archive or after an error.
     */
    interface CloseDialog {
        void dismiss();
    }

    /**
     * erro so 的dialog
     */
    public static class InstallErrorActivity extends Activity {
        private int typeValue;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Missing extras default to MD5_SO_ERROR.
            typeValue = getIntent().getIntExtra(TYPE_VALUE, MD5_SO_ERROR);
            // Registers this activity as current before the dialog step exits the process.
            AMapAppGlobal.setActivity(this);
            setFinishOnTouchOutside(false);
            showErroedialog();
        }

        void showErroedialog() {
            try {
                // Exits the process as soon as the activity is created. A thrown Exception, such
                // as a SecurityException from exit, is only logged.
                System.exit(0);
            } catch (Exception e) {
                CrashState.logError(e);
            }
        }

        /**
         * Moves the app to the back, blocks the calling thread for 2 seconds, then starts the
         * upload thread and returns without waiting for it.
         */
        private void report(CloseDialog dialog) {
            Utils.moveCurrentActivityToBack();
            try {
                Thread.sleep(2000);
            } catch (Throwable e) {

            }
            asyncUploadErrorSO(dialog);
        }

        @Override
        public void finish() {
            // The callback's dismiss exits the process, so the process ends once the upload thread
            // stops early or fails. super.finish runs right after the thread is started.
            report(new CloseDialog() {

                @Override
                public void dismiss() {
                    System.exit(0);
                }
            });
            super.finish();
        }

    }
}
