/*
 * Shows a picker dialog with a tree of entities and their fields, pre-checks earlier choices and
 * returns the checked node ids to the parent. afterBindData reads three custom parameters:
 * queryEntityList and queryFieldList as JSON, and nodeids as a comma-separated string. It builds
 * one root per entity and then checks the matching field nodes. On btnok, click sends the checked
 * ids back joined by commas and closes the view.
 */
package kd.hdtc.hrdi.formplugin.web.queryapi.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hdtc.hrdi.common.queryapi.model.QueryEntityModel;

/**
 * 查询字段选择：按实体展示字段树，确定时返回勾选的字段
 */
public class QueryFieldSelectFormPlugin extends HDTCDataBaseEdit {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners("btnok");
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The order of this JSON array sets the order of the root nodes.
        List<QueryEntityModel> queryEntityModelList = JSON.parseArray((String) showParameter.getCustomParam("queryEntityList"), QueryEntityModel.class);
        Map<String, List<TreeNode>> fieldTreeNodeMap = JSON.parseObject((String) showParameter.getCustomParam("queryFieldList"),
                new TypeReference<Map<String, List<TreeNode>>>() {});
        TreeView treeView = this.getControl("treeview");
        // 每个实体一个根节点，其字段节点在其下
        for (QueryEntityModel queryEntityModel : queryEntityModelList) {
            TreeNode entityNode = new TreeNode("", queryEntityModel.getEntityNumber(), queryEntityModel.getEntityName());
            // An entity with no entry in the field map still gets a root, with an empty child
            // list.
            entityNode.setChildren(fieldTreeNodeMap.getOrDefault(queryEntityModel.getEntityNumber(), new ArrayList<>()));
            treeView.addNode(entityNode);
        }
        // 勾选已选择的字段
        Set<String> nodeIdSet = new HashSet<>(Arrays.asList(((String) showParameter.getCustomParam("nodeids")).split(",")));
        // Only field nodes are searched, flattened from every entity's list, so entity roots are
        // never checked here.
        treeView.checkNodes(fieldTreeNodeMap.values().stream().flatMap(List::stream)
                .filter(node -> nodeIdSet.contains(node.getId())).collect(Collectors.toList()));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if ("btnok".equals(((Control) evt.getSource()).getKey())) {
            TreeView treeView = this.getControl("treeview");
            this.getView().returnDataToParent(String.join(",", treeView.getCheckedNodeIds()));
            this.getView().close();
        }
    }
}
