// Stand-in for the host platform: a tree control with its nodes and the ids of the ticked ones.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;

public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final Set<String> checkedNodeIds = new LinkedHashSet<>();

    public TreeView(String key) { super(key); }
    public void addNode(TreeNode node) { nodes.add(node); }

    public List<TreeNode> getNodes() { return nodes; }
    public void checkNodes(List<TreeNode> checkNodes) { checkNodes.forEach(node -> checkedNodeIds.add(node.getId())); }

    public void uncheckNode(String id) { checkedNodeIds.remove(id); }
    public List<String> getCheckedNodeIds() { return new ArrayList<>(checkedNodeIds); }
}
