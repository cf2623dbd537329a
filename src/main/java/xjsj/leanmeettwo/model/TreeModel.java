/*
 * Wraps a JSON script whose root is itself a node. getNodeById searches depth-first through each
 * node's child_node_list array and returns the first node whose integer id matches, or null.
 */
package xjsj.leanmeettwo.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 剧情脚本树: 脚本本身即根节点, 子节点放在child_node_list中, 节点以id区分
 */
public class TreeModel<T extends JSONObject> {
    private T rootNode;

    public TreeModel(T rootNode) {
        this.rootNode = rootNode;
    }

    public T getRootNode() {
        return rootNode;
    }

    // 按id查找节点, 找不到返回null
    public JSONObject getNodeById(int id) {
        return findNode(rootNode, id);
    }

    /**
     * Pre-order search: a node is tested before its children and earlier children before later
     * ones, so with duplicate ids the node met first wins. A node without an id is not matched,
     * but its children are still searched.
     */
    private JSONObject findNode(JSONObject node, int id) {
        if (node == null) return null;
        Integer nodeId = node.getInteger("id");
        if (nodeId != null && nodeId == id) return node;
        JSONArray children = node.getJSONArray("child_node_list");
        // A node without a child list is a leaf, so the search ends there.
        if (children == null) return null;
        for (int i = 0; i < children.size(); i++) {
            JSONObject found = findNode(children.getJSONObject(i), id);
            if (found != null) return found;
        }
        return null;
    }
}
