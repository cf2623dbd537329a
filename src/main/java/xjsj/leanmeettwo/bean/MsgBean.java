package xjsj.leanmeettwo.bean;

/**
 * 消息数据
 */
public class MsgBean {
    public String type;//消息类型 接受 或 发送
    public String sender;//发送人 名字
    public String senderId;//发送人 LeanCloud用户id
    public String receiver;//接收人 名字
    public String receiverId;//接收人 LeanCloud用户id
    public String content;//消息内容
    public String date;//日期
    public String status;//消息状态 读 或 未读
    public String req_status;//请求状态 同意 或 拒绝 或 未做选择

    public String lamp_id;//如果是点灯请求，请求使用的灯的LeanCloud对象Id
    public String origin;//如果是送灯请求，LeanCloud对象Id这个ID是指“送的灯”的ID。
    public String replyStatus;

    public int dbIndex;//信息在数据库中的序号

    /**
     * The last argument, index, fills dbIndex. rec and recId fill receiver and receiverId. Every
     * value is stored as given, without checks.
     */
    public MsgBean(String type,String sender,String senderId,String rec,String recId,String content,String date,String status,String req_status,String lampId,String origin,String replyStatus,int index) {
        this.dbIndex = index;
        this.type = type;
        this.sender= sender;
        this.senderId = senderId;
        this.receiver = rec;
        this.receiverId = recId;
        this.content = content;
        this.date = date;
        this.status = status;
        this.req_status = req_status;
        this.lamp_id = lampId;
        this.origin = origin;
        this.replyStatus = replyStatus;
    }
}
