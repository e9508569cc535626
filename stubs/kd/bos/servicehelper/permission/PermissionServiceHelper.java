// Stand-in for the host platform: permissions, as the host's administration sets them (admins and view permissions).
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;

public class PermissionServiceHelper {
    /**
     * Every user is treated as not an admin until addAdminUser is called, whereas the host reads
     * admin status from its permission data.
     */
    private static final Set<Long> ADMIN_USERS = new HashSet<>();
    private static final Set<String> VIEW_PERMISSIONS = new HashSet<>();

    public static boolean isAdminUser(long userId) { return ADMIN_USERS.contains(userId); }
    public static boolean hasViewPermission(long userId, String appId, String entityNumber) { return VIEW_PERMISSIONS.contains(userId + "/" + appId + "/" + entityNumber); }

    public static void addAdminUser(long userId) { ADMIN_USERS.add(userId); }

    public static void grantViewPermission(long userId, String appId, String entityNumber) { VIEW_PERMISSIONS.add(userId + "/" + appId + "/" + entityNumber); }
}
