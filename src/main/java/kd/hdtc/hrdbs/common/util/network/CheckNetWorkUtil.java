/*
 * Both checks time themselves from before name resolution. Network failures come back as a
 * CheckResult instead of being thrown.
 */
package kd.hdtc.hrdbs.common.util.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 网络连通性检测：ping检测地址可达，telnet检测端口可连接，均计时
 */
public class CheckNetWorkUtil {

    public static CheckResult ping(CheckBean checkBean) {
        long start = System.currentTimeMillis();
        try {
            InetAddress address = InetAddress.getByName(checkBean.getIp());
            // A failed lookup, such as an unknown host, is an IOException and ends in the catch
            // with success false.
            boolean reachable = address.isReachable(checkBean.getTimeout());
            String msg = address.getHostAddress() + (reachable ? " reachable" : " unreachable");
            return new CheckResult(reachable, System.currentTimeMillis() - start, msg, null);
        } catch (IOException e) {
            return new CheckResult(false, System.currentTimeMillis() - start, e.getMessage(), e);
        }
    }

    public static CheckResult telnet(CheckBean checkBean) {
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(checkBean.getIp(), checkBean.getPort()), checkBean.getTimeout());
            return new CheckResult(true, System.currentTimeMillis() - start, "", null);
        } catch (IOException | IllegalArgumentException e) {
            return new CheckResult(false, System.currentTimeMillis() - start, e.getMessage(), e);
        }
    }
}
