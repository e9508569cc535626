/*
 * Drives a three-step wizard on an edit form and reads shared query metadata out of the page
 * cache. showWizardTab writes the current step under wizardTabIndex and click reads it back, so
 * the step survives between requests; after data binding the wizard starts at step 0. Field,
 * entity and tree-node collections sit in the page cache as JSON and are parsed on each call with
 * fastjson, with an empty collection when nothing is cached.
 */
package kd.hdtc.hrdi.formplugin.web.queryapi.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hdtc.hrdi.common.queryapi.model.QueryEntityModel;
import kd.hdtc.hrdi.common.queryapi.model.QueryFieldModel;

/**
 * 数据查询配置基类：向导步骤切换及页面缓存读取
 */
public class QueryApiConfigBaseCommonFormPlugin extends HDTCDataBaseEdit {

    /**
     * Steps run from 0 to 2, matching panels wizardstep0 to wizardstep2.
     */
    private static final int LAST_WIZARD_TAB_INDEX = 2;

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        showWizardTab(0);
    }

    /**
     * 向导按钮：上一步、下一步、更新、关闭；下一步的校验在beforeClick中完成
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        int tabIndex = ConvertUtils.toInt(this.getPageCache().get("wizardTabIndex"));
        switch (((Control) evt.getSource()).getKey()) {
            case "btnnext":
                // Clamped so next on the last step stays there: from step 2, min(3, 2) gives 2, so
                // some panel stays visible.
                showWizardTab(Math.min(tabIndex + 1, LAST_WIZARD_TAB_INDEX));
                break;
            case "btnprev":
                // Likewise clamped at 0, so prev on step 0 keeps step 0.
                showWizardTab(Math.max(tabIndex - 1, 0));
                break;
            case "btnupdate":
                this.getView().invokeOperation("save");
                break;
            case "btnclose":
                this.getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * 显示指定步骤的面板，隐藏其他步骤
     */
    private void showWizardTab(int tabIndex) {
        // Stored before the panels change so the next click reads the step it now shows.
        this.getPageCache().put("wizardTabIndex", String.valueOf(tabIndex));
        // Exactly one panel ends visible; every other step is hidden explicitly.
        for (int i = 0; i <= LAST_WIZARD_TAB_INDEX; i++) {
            this.getView().setVisible(i == tabIndex, "wizardstep" + i);
        }
    }

    /**
     * 所有查询字段，按全字段编号
     */
    protected Map<String, QueryFieldModel> getAllQueryFieldInfoMap() {
        // LinkedHashMap keeps the cached list order; a repeated full field number keeps its first
        // position but ends up holding the later model.
        Map<String, QueryFieldModel> queryFieldMap = new LinkedHashMap<>(16);
        getAllQueryFieldModelList().forEach(queryFieldModel -> queryFieldMap.put(queryFieldModel.getFullFieldNumber(), queryFieldModel));
        return queryFieldMap;
    }

    /**
     * 所有查询字段，按查询字段编号
     */
    protected Map<String, QueryFieldModel> getAllQueryFieldMap() {
        Map<String, QueryFieldModel> queryFieldMap = new LinkedHashMap<>(16);
        getAllQueryFieldModelList().forEach(queryFieldModel -> queryFieldMap.put(queryFieldModel.getQueryFieldNumber(), queryFieldModel));
        return queryFieldMap;
    }

    private List<QueryFieldModel> getAllQueryFieldModelList() {
        // The anonymous TypeReference subclass keeps the generic element type, so fastjson builds
        // QueryFieldModel objects rather than plain JSON objects.
        return getCacheValue("allQueryFieldInfoList", new TypeReference<List<QueryFieldModel>>() {}, new ArrayList<>());
    }

    protected List<QueryEntityModel> getAllQueryEntityModelList() {
        return getCacheValue("allQueryEntityInfoList", new TypeReference<List<QueryEntityModel>>() {}, new ArrayList<>());
    }

    protected Map<String, List<TreeNode>> getAllQueryFieldTreeNodeMap() {
        return getCacheValue("allQueryFieldTreeNodeMap", new TypeReference<Map<String, List<TreeNode>>>() {}, new HashMap<>());
    }

    protected Set<String> getSelectFullFieldNumberSet(String cacheKey) {
        return getCacheValue(cacheKey, new TypeReference<Set<String>>() {}, new HashSet<>());
    }

    /**
     * 读取页面缓存中的json，无缓存时返回默认值
     */
    private <T> T getCacheValue(String cacheKey, TypeReference<T> typeReference, T defaultValue) {
        String json = this.getPageCache().get(cacheKey);
        // A null or empty entry yields the caller's default, which each shown caller creates
        // fresh; otherwise a new object is parsed on every call, so changes to it are not written
        // back.
        return StringUtils.isEmpty(json) ? defaultValue : JSON.parseObject(json, typeReference);
    }
}
