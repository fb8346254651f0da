package com.fennovel.app.entitys;

public class NodeInfo {
    public int id;
    /**
     * Field meanings follow the trailing notes. currentNode and enabledFlag are kept as ints, not
     * booleans.
     */
    public String nodeId;  //节点id
    public String nodeCode; //节点编号
    public String nodeName; //节点名字
    public String nodeDesc; //节点描述
    public String passUrl;  //pass平台地址
    public String nodeUrl; //节点地址
    public String nodeUrlOuter; //第三方访问节点地址
    public int enabledFlag;  //激活标识
    public int currentNode;  //是否所在节点
}
