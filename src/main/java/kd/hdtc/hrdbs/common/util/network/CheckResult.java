/*
 * Immutable outcome of one network check. The exception is null when none occurred. For ping the
 * message holds the address and reachability; for a successful telnet it is empty.
 */
package kd.hdtc.hrdbs.common.util.network;

/**
 * 网络检测结果：是否成功、耗时（毫秒）、信息及失败时的异常
 */
public class CheckResult {
    private final boolean success;
    private final long timespan;
    private final String msg;
    private final Exception exception;

    public CheckResult(boolean success, long timespan, String msg, Exception exception) {
        this.success = success;
        this.timespan = timespan;
        this.msg = msg;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getTimespan() {
        return timespan;
    }

    public String getMsg() {
        return msg;
    }

    public Exception getException() {
        return exception;
    }
}
