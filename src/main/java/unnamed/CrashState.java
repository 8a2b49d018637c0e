package unnamed;

import android.util.Log;

import com.autonavi.common.tool.CrashLogRecorder;

/**
 * The crash log's state: enabled while the crash hooks are being set up, when an uncaught
 * throwable is left to the system alone.
 */
public final class CrashState {
    public static boolean enabled = true;

    /**
     * Records a throwable that was caught, in the logs a crash dump carries.
     */
    public static void logError(Throwable e) {
        Log.e("CrashState", "caught", e);
        CrashLogRecorder.recordLog(Log.getStackTraceString(e));
    }
}
