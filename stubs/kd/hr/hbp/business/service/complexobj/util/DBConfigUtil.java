// Stand-in for the host platform: db routes, mapped to db instances as the host's administration sets them.
package kd.hr.hbp.business.service.complexobj.util;

import java.util.HashMap;
import java.util.Map;

public class DBConfigUtil {
    private static final Map<String, String> ROUTE_INSTANCES = new HashMap<>();

    public String getDBConfigSharingId(String routeKey) { return ROUTE_INSTANCES.getOrDefault(routeKey, routeKey); }
    public static void setDBConfigSharingId(String routeKey, String instance) { ROUTE_INSTANCES.put(routeKey, instance); }
}
