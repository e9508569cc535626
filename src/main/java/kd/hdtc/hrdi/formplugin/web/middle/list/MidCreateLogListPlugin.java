/*
 * Adds two actions to the mid-table creation log list: regenerating the table and opening log
 * details. The "redo" operation is cancelled unless the user has view permission on
 * "hrdi_midtableconfig". After redo, the "templateId" custom param is turned into generation
 * parameters by the config service and marked REDO. Those parameters go to the dynamic metadata
 * service, and the list is refreshed. Hyperlink clicks open a modal log detail form instead of the
 * default behaviour.
 */
package kd.hdtc.hrdi.formplugin.web.middle.list;

import com.google.common.collect.ImmutableSet;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.enums.MetadataOperateTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.formplugin.web.utils.HrdiPermHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Description: 中间表重建生成表控制
 *
 */
public class MidCreateLogListPlugin extends HDTCDataBaseList {

    /**
     * Both services are looked up once per plugin instance, from two different ServiceFactory
     * classes.
     */
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService =
        ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    protected final IMidTableConfigDomainService configService =
        kd.hdtc.hrdi.business.common.ServiceFactory.getService(IMidTableConfigDomainService.class);

    /**
     * run beforeDoOperation for HDTCDataBaseList
     *
     * @param  args
     * run beforeDoOperation
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        // if no permission，cancel redo
        if (HRStringUtils.equals(formOperate.getOperateKey(), "redo")
            && !HrdiPermHelper.hasViewPermission("hrdi_midtableconfig")) {
            args.setCancel(true);
        }
    }

    /**
     * regenerate and show message
     *
     * @param afterDoOperationEventArgs
     * @see AbstractFormPlugin
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // templateId is read for every operation but used only when the key is "redo".
        long templateId = ConvertUtils.toLong(this.getView().getFormShowParameter().getCustomParam("templateId"));
        if (HRStringUtils.equals(afterDoOperationEventArgs.getOperateKey(), "redo")) {
            generate(templateId);
            this.getView().showSuccessNotification(ResManager
                .loadKDString("正在生成中间表，请刷新查看生成状态。", "MidCreateLogListPlugin_0", "hdtc-hrdi-formplugin"));
            // The list is refreshed so the new generation status can show up; the message tells
            // the user to refresh again to follow it.
            this.getView().invokeOperation("refresh");
        }
    }

    private void generate(final long id) {
        // Only one id is passed in, and the loop marks each returned parameter object as REDO
        // before handing it to the metadata service.
        Map<Long, MetadataGenParam> metadataGenParamMap = configService.batchBuildGenParam(ImmutableSet.of(id));
        for (Map.Entry<Long, MetadataGenParam> entry : metadataGenParamMap.entrySet()) {
            // build parameter
            entry.getValue().setMetadataOperateTypeEnum(MetadataOperateTypeEnum.REDO);
            dynamicMetadataApplicationService.generate(entry.getValue());
        }
    }

    /**
     * override billListHyperLinkClick
     *
     * @see AbstractFormPlugin
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink action is cancelled. A modal "hrdi_intlogdetail" form is opened
        // instead, with the clicked row's primary key as "id" and log_type "3".
        args.setCancel(true);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrdi_intlogdetail");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        BillListHyperLinkClickEvent event = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
        showParameter.getCustomParams().put("id", event.getCurrentRow().getPrimaryKeyValue());
        showParameter.getCustomParams().put("log_type", "3");
        this.getView().showForm(showParameter);
    }
}
