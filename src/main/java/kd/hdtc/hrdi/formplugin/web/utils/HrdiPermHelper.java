/*
 * Asks the permission service whether the current request's user may view an entity, always under
 * the fixed app id hrdi.
 */
package kd.hdtc.hrdi.formplugin.web.utils;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 集成应用权限工具
 */
public class HrdiPermHelper {

    private static final String APP_ID = "hrdi";

    /**
     * 当前用户是否有本应用该实体的查看权限
     */
    public static boolean hasViewPermission(String entityNumber) {
        return PermissionServiceHelper.hasViewPermission(RequestContext.get().getCurrUserId(), APP_ID, entityNumber);
    }
}
