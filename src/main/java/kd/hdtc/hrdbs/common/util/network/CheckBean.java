/*
 * Immutable input to the network checks: ping reads address and timeout, while telnet also reads
 * the port.
 */
package kd.hdtc.hrdbs.common.util.network;

/**
 * 网络检测参数：地址、端口及超时时间（毫秒）
 */
public class CheckBean {
    private final String ip;
    private final int port;
    private final int timeout;

    /**
     * Used for ping, which ignores the port, so the port stays 0.
     */
    public CheckBean(String ip, int timeout) {
        this(ip, 0, timeout);
    }

    public CheckBean(String ip, int port, int timeout) {
        this.ip = ip;
        this.port = port;
        this.timeout = timeout;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getTimeout() {
        return timeout;
    }
}
