package xjsj.leanmeettwo.list;

import java.util.ArrayList;

/**
 * 修复系统检查出的损坏文件列表
 */
public class ErrorFileList<T> extends ArrayList<T> {
}
