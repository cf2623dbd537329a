/*
 * Keeps one process-wide instance that holds a fixed in-memory list of two-line verse pairs, and
 * returns one pair chosen at random on each request.
 */
package xjsj.leanmeettwo.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import xjsj.leanmeettwo.bean.PoemBean;

/**
 * 诗词工具箱
 */
public class PoemUtils {

    /**
     * Created lazily by getInstance on first use. The constructor is private, so this is the only
     * copy.
     */
    private static PoemUtils instance;

    private List<PoemBean> poemArray = new ArrayList<>();
    public static PoemUtils getInstance() {
        if (instance == null) {
            instance = new PoemUtils();
        }
        return instance;
    }


    /**
     * Fills the list once, so it is never empty and getRandomPoem's nextInt bound is at least 1.
     */
    private PoemUtils() {
        poemArray.add(new PoemBean("路遥无期", "但求勿弃"));
        poemArray.add(new PoemBean("灯遇", "寻找你的内心"));
        poemArray.add(new PoemBean("美人含怒夺灯去", "问郎知是几更天"));
        poemArray.add(new PoemBean("醉后不知天在水", "满船清梦压星河"));
        poemArray.add(new PoemBean("红楼隔雨相望冷", "珠箔飘灯独自归"));
        poemArray.add(new PoemBean("金风玉露一相逢", "便胜却人间无数"));
        poemArray.add(new PoemBean("来如春梦几多时", "去似朝云无觅处"));
        poemArray.add(new PoemBean("\u5a09\u5a09\u892d\u892d\u5341\u4e09\u9980", "豆蔻梢头二月初"));
        poemArray.add(new PoemBean("世间安得双全法", "不负如来不负卿"));
        poemArray.add(new PoemBean("山有木兮木有枝", "心悦君兮君不知"));
        poemArray.add(new PoemBean("疏影横斜水清浅", "暗香浮动月黄昏"));
    }

    public PoemBean getRandomPoem() {
        // nextInt(size) gives 0..10 for the eleven pairs here, so any pair can come back,
        // including the same one twice in a row.
        int i = new Random().nextInt(poemArray.size());
        return poemArray.get(i);
    }
}
