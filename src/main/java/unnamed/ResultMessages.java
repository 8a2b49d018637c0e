/*
 * Maps the route-sharing SDK's numeric result codes to Chinese texts, held in a static SparseArray
 * that is filled once when the class loads. It also logs a code with its text under the tag "sctx"
 * and returns a fixed SDK version string.
 */
package unnamed;

import android.util.Log;
import android.util.SparseArray;

/**
 * The texts of the route-sharing SDK's result codes, and its version.
 */
public final class ResultMessages {
    private static final String VERSION = "3.3.0";
    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    static {
        MESSAGES.put(0, "成功");
        MESSAGES.put(1000, "上传失败，请检查网络");
        MESSAGES.put(1001, "算路失败[错误码:");
        MESSAGES.put(1002, "服务端无数据，改为本地算路");
        MESSAGES.put(1003, "已收到服务端路线，替换本地路线");
        MESSAGES.put(1004, "途经点已变更");
        MESSAGES.put(1005, "目的地已变更");
        MESSAGES.put(1011, "上车点已变更");
        MESSAGES.put(2001, "订单号不匹配或无数据");
        MESSAGES.put(2003, "订单状态不匹配");
        MESSAGES.put(3002, "选路算路失败");
        MESSAGES.put(3003, "选路结果推送成功");
        MESSAGES.put(3004, "选路结果推送失败");
        MESSAGES.put(3005, "服务端路线恢复成功");
        MESSAGES.put(3006, "服务端路线恢复失败");
        MESSAGES.put(3007, "已切换到服务端选定路线");
        MESSAGES.put(3008, "未切换到服务端选定路线");
        MESSAGES.put(3010, "有途经点，不使用服务端路线");
        MESSAGES.put(3012, "服务端路线终点与订单终点不一致");
        MESSAGES.put(4001, "没有更优路线");
    }

    /**
     * A code with no entry, such as 9999, gets the generic unknown-error text rather than null.
     */
    public static String getMessage(int code) {
        String message = MESSAGES.get(code);
        return message == null ? "未知错误" : message;
    }

    /** Logs the code with its text. */
    public static void report(int code) {
        // An info-level logcat line such as "1004 " followed by that code's text.
        Log.i("sctx", code + " " + getMessage(code));
    }

    public static String getSctxVersion() {
        return VERSION;
    }
}
