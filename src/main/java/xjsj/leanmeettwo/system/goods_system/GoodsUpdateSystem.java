/*
 * Brings the local goods table in line with the cloud "Goods" class. checkAndUpdate fetches up to
 * 1000 cloud objects and keeps those that are missing locally or have a higher version, deleting
 * the old local row. It passes them to startDownload, which builds one GoodBean per object on a
 * pool thread and gets each icon from the bundled assets or from the cloud. Every icon outcome,
 * success or failure, ends in the synchronized fillInGoodBean, which records the icon length. Once
 * all icons are accounted for, it dismisses the dialog, inserts the new records and posts the
 * finish message to the caller's handler.
 */
package xjsj.leanmeettwo.system.goods_system;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetDataCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import xjsj.leanmeettwo.bean.GoodBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.manager.ThreadManager;
import xjsj.leanmeettwo.utils.ArrayUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.FileUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class GoodsUpdateSystem {
    private static GoodsUpdateSystem instance;

    public GoodsUpdateSystem() {
    }

    /**
     * Cloud objects chosen in the latest check; startDownload's worker thread reads it.
     */
    List<AVObject> updateObjectList = null;
    /**
     * Copy-on-write because the pool thread adds beans while fillInGoodBean, called from download
     * callbacks, may be iterating the list to find one by name.
     */
    List<GoodBean> newGoodBeanList = null;


    public static GoodsUpdateSystem getInstance() {
        if (instance == null) {
            instance = new GoodsUpdateSystem();
        }
        return instance;
    }

    private int finishMsg;
    private Handler resHandler;// 回调将结果传给这个handler

    /**
     * finishMsg goes to handler once all chosen goods are stored, or immediately if nothing needs
     * updating; on a query error it is not sent.
     */
    public void checkAndUpdate(final Context context, int finishMsg,
                               Handler handler) {

        this.finishMsg = finishMsg;
        this.resHandler = handler;
        AVQuery<AVObject> query = new AVQuery<>("Goods");
        // Allows up to 1000 goods to come back from one query.
        query.limit(1000);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    StoreDao storeDao = new StoreDao(UIUtils.getContext());
                    List<GoodBean> goodBeanList = storeDao.queryAllGoodses();
                    //比对云端，筛选更新
                    updateObjectList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        AVObject objectTemp = list.get(i);
                        // With an empty local table, every cloud object is queued without any name
                        // lookup.
                        if (goodBeanList.size() == 0) {
                            updateObjectList.add(objectTemp);
                        } else {
                            GoodBean goods = GoodsSystem.getGoodsByName(goodBeanList, objectTemp.getString("name"));
                            if (goods == null) {
                                updateObjectList.add(objectTemp);
                            } else {
                                int remoteVersion = objectTemp.getInt("version");
                                // E.g. local version 2 and cloud version 3: the local row is
                                // deleted now and the object queued; cloud version 2 leaves the
                                // row alone. The deleted row is only replaced after all icons
                                // finish.
                                if (remoteVersion > goods.version) {//需更新
                                    storeDao.deleteGoods(objectTemp.getString("name"));//本地也删除了
                                    updateObjectList.add(objectTemp);
                                }
                            }
                        }
                    }
                    if (updateObjectList.size() == 0) {
                        MessageUtils.sendNormalMessage(finishMsg, resHandler);
                        return;
                    }
                    startDownload(context);
                } else {
                    ErrorUtils.responseLcError(e);
                }
            }
        });

    }

    /**
     * updateFileCount is the number of icon results expected; finishFileCount counts the results
     * received so far.
     */
    private int updateFileCount = 0;
    private int finishFileCount = 0;
    ProgressDialog pd;
    /**
     * One icon file per goods, which sets how many results fillInGoodBean waits for.
     */
    private final int FILE_COUNT_PER_GOODS = 1;

    private void startDownload(Context context) {
        if (updateObjectList.size() == 0) return;
        // E.g. 5 queued objects times 1 gives 5 results expected before the database insert.
        updateFileCount = updateObjectList.size() * FILE_COUNT_PER_GOODS;
        newGoodBeanList = new CopyOnWriteArrayList<>();
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMax(updateFileCount);
        pd.setTitle("初始化物品系统中,请稍后~");
        pd.setCancelable(false);
        pd.show();
        finishFileCount = 0;
        // Bean building and asset copies run off the calling thread; cloud downloads then complete
        // in their own callbacks.
        ThreadManager.getNormalPool().excute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < updateObjectList.size(); i++) {
                    AVObject goodsNow = updateObjectList.get(i);

                    int id = goodsNow.getInt("id");
                    String name = goodsNow.getString("name");
                    String intro = goodsNow.getString("intro");
                    int dripPrice = goodsNow.getInt("dripPrice");
                    int coinPrice = goodsNow.getInt("coinPrice");
                    int version = goodsNow.getInt("version");
                    AVFile iconFile = goodsNow.getAVFile("icon");
                    // The local name comes from the cloud id, e.g. id 12 gives "goods12icon.png";
                    // the "icon" in it picks the asset folder and the iconLength field later.
                    String iconName = "goods" + String.valueOf(id) + "icon" + ".png";

                    GoodBean temp = new GoodBean(name, id, intro, dripPrice, coinPrice, iconName, version);
                    // The bean is added before its icon is saved, so fillInGoodBean can find it by
                    // name when the result arrives.
                    newGoodBeanList.add(temp);
                    saveFileInStorage(iconFile, iconName, name);  //保存图标并且填充图标的长度。
                }
            }
        });
    }


    private void saveFileInStorage(final AVFile file, final String fileName, final String goodsName) {
        String assetFilePath = "";
        // Icon names are looked up in the icon/goods_icon asset folder; any other name searches
        // the asset root.
        if (fileName.contains("icon")) {
            assetFilePath = "icon/goods_icon";
        }
        try {
            // A bundled asset is copied instead of downloaded, and the length returned by
            // assetsToFile becomes iconLength.
            if (ArrayUtils.isContain(Constants.assetManager.list(assetFilePath), fileName)) {
                String srcPath = assetFilePath + "/" + fileName;
                int fileLength = FileUtils.assetsToFile(srcPath, Constants.storagePath + fileName);
                fillInGoodBean(goodsName, fileName, fileLength);
            } else {
                Log.d("PersonBgUpdateSystem", "asset can't find " + fileName);
                getFileCloud(file, fileName, goodsName);
            }
        } catch (Exception e) {
            Log.d("aaaa", "write failed." + e.toString());
            e.printStackTrace();
            // A failure still reports length 0 so the count advances; GoodsFixSystem later treats
            // a 0 length as broken.
            fillInGoodBean(goodsName, fileName, 0);
        }
    }

    private void getFileCloud(final AVFile file, final String fileName, final String goodsName) {
        file.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                if (e == null) {
                    String dstPath = Constants.storagePath + fileName;
                    try {
                        File picFile = new File(dstPath);
                        // 构造output input;
                        InputStream is = new ByteArrayInputStream(bytes);
                        FileOutputStream fos = new FileOutputStream(picFile);
                        // 开始读取and写入
                        int count = 0;
                        byte[] buffer = new byte[1024];
                        while ((count = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                        }
                        is.close();
                        fos.close();
                        // The recorded length is the downloaded byte count, which GoodsFixSystem
                        // compares with the stored file size.
                        fillInGoodBean(goodsName, fileName, bytes.length);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        fillInGoodBean(goodsName, fileName, 0);
                    }
                } else {
                    ErrorUtils.responseLcError(e);
                    // A download error also counts, with length 0.
                    fillInGoodBean(goodsName, fileName, 0);
                }
            }
        });

    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Synchronized because results arrive both from the pool thread (asset copies) and from
     * download callbacks. When no bean matches the name, a toast is shown and the result is not
     * counted.
     */
    private synchronized void fillInGoodBean(String goodsName, String fileName, int length) {
        GoodBean goodBeanTemp = GoodsSystem.getGoodsByName(newGoodBeanList, goodsName);
        if (goodBeanTemp == null) {
            UIUtils.showToastCenter("发生了神奇的错误");
            return;
        }
        if (fileName.contains("icon")) {
            goodBeanTemp.iconLength = length;
        }
        finishFileCount++;
        pd.setProgress(finishFileCount);
        // Only the result that brings the count to updateFileCount dismisses the dialog, inserts
        // the beans and posts finishMsg; e.g. the fifth of 5.
        if (finishFileCount == updateFileCount) {
            pd.dismiss();
            insertNewGoodsesDB();
            MessageUtils.sendNormalMessage(finishMsg, resHandler);
        }
    }

    /**
     * Inserts every bean built in this run, including those whose iconLength stayed 0.
     */
    private void insertNewGoodsesDB() {
        StoreDao storeDao = new StoreDao(UIUtils.getContext());
        for (GoodBean temp : newGoodBeanList) {
            storeDao.insertGoodsFast(temp);
        }
    }


}
