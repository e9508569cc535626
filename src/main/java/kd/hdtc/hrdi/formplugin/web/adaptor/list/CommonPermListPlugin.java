/*
 * Restricts the new, modify, delete, disable and enable operations of a list to administrator
 * users. After the base class's own pre-operation handling, the operation key is looked up in a
 * fixed list, and `PermissionServiceHelper` is asked whether the current user is an admin. For a
 * non-admin, the user sees an error naming the form and the operation, and the operation is
 * cancelled. Operation keys not in the list pass through unchanged.
 */
package kd.hdtc.hrdi.formplugin.web.adaptor.list;

import com.google.common.collect.ImmutableList;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;

public class CommonPermListPlugin extends HDTCDataBaseList {

    /**
     * Immutable, and matched by exact, case-sensitive string equality in `contains`.
     */
    private static final List<String> NEED_CHECK_PERM_OPERATE_LIST = ImmutableList.of("new", "modify", "delete",
        "disable", "enable");

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        String operateKey = ((FormOperate)beforeDoOperationEventArgs.getSource()).getOperateKey();
        // 校验当前用户是否有新增/修改/删除/禁用/启用权限
        if (NEED_CHECK_PERM_OPERATE_LIST.contains(operateKey) && !checkPerm(beforeDoOperationEventArgs)) {
            // Cancelling here stops the operation from running; the error notification was already
            // shown inside `checkPerm`.
            beforeDoOperationEventArgs.setCancel(true);
        }
    }

    /**
     * 校验当前用户是否有操作权限（仅管理员有权限），如果没有则提示并返回false
     * @param beforeDoOperationEventArgs 操作前事件参数
     * @return 是否有权限
     */
    private boolean checkPerm(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        // 获取当前用户ID
        long userId = RequestContext.get().getCurrUserId();
        // 判断是否为管理员
        boolean adminUser = PermissionServiceHelper.isAdminUser(userId);
        if(!adminUser){
            String entityName = this.getView().getFormShowParameter().getFormName();
            String operateName = ((FormOperate)beforeDoOperationEventArgs.getSource()).
                getOperateName().getLocaleValue() ;
            // The template takes the form name as argument 1 and the operation's localized name as
            // argument 2.
            this.getView().showErrorNotification(String.format(
                    ResManager.loadKDString("请联系管理员，您没有“%1$s”的“%2$s”权限。",
                            "CommonPermListPlugin_0", "hdtc-hrdi-formplugin"), entityName, operateName)
                    );
            return false;
        }
        return true;
    }
}
