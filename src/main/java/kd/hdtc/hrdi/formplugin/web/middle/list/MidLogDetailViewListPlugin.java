/*
 * Serves a list of log records for one entity. Before opening, it rewrites the caption for the
 * revision log tab and cancels the open if the current user lacks view permission on the entity.
 * The entity is named by the "appId" and "formId" custom params. After a successful "viewdetails"
 * operation, it opens a modal detail form for the first successful primary key. The default detail
 * form can be replaced through a custom param. The opener's caption, appId and formId are passed
 * along to that form.
 */
package kd.hdtc.hrdi.formplugin.web.middle.list;

import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * description:高级视图，查看记录，修订记录
 */
public class MidLogDetailViewListPlugin extends HDTCDataBaseList {

    @Override
    public void registerListener(final EventObject eventObject) {
        // Registers item click listening on the "toolbarap" toolbar before the base class
        // registers its own listeners.
        this.addItemClickListeners("toolbarap");
        super.registerListener(eventObject);
    }

    /**
     * set caption and check view permission before opening
     *
     * @param preOpenFormEventArgs
     *
     */
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        FormShowParameter showParameter = (FormShowParameter)preOpenFormEventArgs.getSource();
        String caption = (String)showParameter.getCustomParam("caption");
        String tab = (String)showParameter.getCustomParam("tab");
        // modify title for revision log tab
        if (HRStringUtils.equals(tab, "1")) {
            String title = String.format(Locale.ROOT,
                ResManager.loadKDString("%s修订日志", "HRDIViewMiddleLogDetailListPlugin_1", "hdtc-hrdi-formplugin"), caption);
            showParameter.setCaption(title);
        }
        // check view permission of the entity
        long userId = RequestContext.get().getCurrUserId();
        String appId = (String)showParameter.getCustomParam("appId");
        String entityNumber = (String)showParameter.getCustomParam("formId");
        // Permission is checked for the current user on the entity number from the "formId" param
        // within the "appId" application.
        boolean hasSpecificPerm = PermissionServiceHelper.hasViewPermission(userId, appId, entityNumber);
        // no permission, cancel opening and show message
        if (!hasSpecificPerm) {
            // Cancelling here stops the list from opening at all, and the message names the entity
            // by its caption.
            preOpenFormEventArgs.setCancel(true);
            preOpenFormEventArgs.setCancelMessage(String.format(Locale.ROOT,
                ResManager.loadKDString("暂无基础资料“%s”的查看权限。", "HRDIViewMiddleLogDetailListPlugin_5", "hdtc-hrdi-formplugin"),
                caption));
        }
    }

    /**
     * view log details
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        // Nothing happens when there is no result or no record succeeded.
        if (result != null && !result.getSuccessPkIds().isEmpty()) {
            List<Object> pkIdList = result.getSuccessPkIds();
            // Only "viewdetails" is handled; every other operation key falls through to the empty
            // default.
            switch (operateKey) {
                case "viewdetails":
                    viewDetails(pkIdList);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * show or modify log detail
     *
     * @param pkIdList
     */
    private void viewDetails(final List<Object> pkIdList) {
        // default detail form, may be replaced by custom param
        String formId = "hrdi_midlogdetail";
        Object customParam = this.getView().getFormShowParameter().getCustomParam("customLogDetailFormId");
        // A non-null "customLogDetailFormId" param replaces the default form id, letting callers
        // reuse this list with their own detail form.
        if (Objects.nonNull(customParam)) {
            formId = (String)customParam;
        }
        FormShowParameter fsp = new FormShowParameter();
        // initial parameter
        fsp.setFormId(formId);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        // Only the first successful primary key is shown, even when several records succeeded.
        fsp.setCustomParam("pkid", pkIdList.get(0));
        // transmit form as parameter
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // The detail form receives the same caption, appId and formId this list was opened with,
        // so it works on the same entity context.
        String caption = (String)formShowParameter.getCustomParam("caption");
        String appId = (String)formShowParameter.getCustomParam("appId");
        String entityNumber = (String)formShowParameter.getCustomParam("formId");
        fsp.setCustomParam("caption", caption);
        fsp.setCustomParam("appId", appId);
        fsp.setCustomParam("formId", entityNumber);
        // set permission
        fsp.setHasRight(true);
        getView().showForm(fsp);
    }
}
