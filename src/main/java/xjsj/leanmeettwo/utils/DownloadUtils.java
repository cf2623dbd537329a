/*
 * Downloads the newest APK attached to a LeanCloud AVObject and installs it. downLoadNewVersion
 * reports its state to a caller-supplied Handler through sendMessage with the ON_START_DIALOG,
 * ON_PROGRESS and ON_DISMISS_DIALOG codes. It writes the bytes to leanMeet.apk at the external
 * storage root, and installApk opens that same path with the system installer. installApk
 * therefore belongs after a download has finished writing.
 */
package xjsj.leanmeettwo.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.ProgressCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/*
下载更新
*/
public class DownloadUtils {
    private static DownloadUtils instance;
    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static DownloadUtils getInstance() {
        if (instance == null) {
            instance = new DownloadUtils();
        }
        return instance;
    }
    //下载最新的版本
    public void downLoadNewVersion(final Handler resHandler, final AVObject versionObject) {
        //ui更新
        sendMessage(resHandler, ON_START_DIALOG, 0);
        //获取版本对象中的apk文件
        final AVFile newAPK = versionObject.getAVFile("file");
        // Both callbacks only post messages to resHandler, so UI changes run on that Handler's
        // Looper thread whatever thread the SDK calls back on.
        newAPK.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException avException) {
                //判别是否成功,成功则修改各种ui状态
                if(avException==null){
                    // Fixed path shared with installApk; FileOutputStream truncates it, so an
                    // earlier download is overwritten.
                    String apk_path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/leanMeet.apk";

                    File apk_file=new File(apk_path);

                    try {
                        FileOutputStream fileOutputStream= new FileOutputStream(apk_file);
                        BufferedOutputStream bos=new BufferedOutputStream(fileOutputStream);

                        bos.write(bytes);
                        fileOutputStream.flush();
                        bos.flush();
                        fileOutputStream.close();
                        bos.close();

                        //结束下载的ui
                        sendMessage(resHandler,ON_DISMISS_DIALOG,0);

                    } catch (Exception e) {
                        // A write failure, such as missing storage permission, still sends
                        // ON_DISMISS_DIALOG so the progress dialog is closed.
                        e.printStackTrace();
                        UIUtils.showToastCenter("存储文件出错，请检查权限");
                        sendMessage(resHandler,ON_DISMISS_DIALOG,0);
                    }

                }else {
                    // A download error from the SDK goes to ErrorUtils, and the dialog is
                    // dismissed the same way as on a write failure.
                    ErrorUtils.responseLcError(avException);
                    sendMessage(resHandler,ON_DISMISS_DIALOG,0);
                }
            }


        }, new ProgressCallback() {
            @Override
            public void done(Integer integer) {
                sendMessage(resHandler,ON_PROGRESS,integer);
            }
        });
    };
    //传递安装的过程message给Handler
    void sendMessage(Handler handler,int what,int progress){
        // Message.obtain takes a pooled Message. Only ON_PROGRESS attaches data, putting the
        // progress value in a Bundle under PROGRESS_PROCESS; other codes carry just what.
        Message message= Message.obtain();
        message.what=what;
        if(what==ON_PROGRESS){
            Bundle bundle=new Bundle();
            bundle.putInt(PROGRESS_PROCESS, progress);
            message.setData(bundle);
        }
        //发送Message
        handler.sendMessage(message);
    }
    //安装apk
    public void installApk(Activity activity){
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            //创建连接符
            Intent apkIntent = new Intent(Intent.ACTION_VIEW);

            apkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            //创建文件
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/leanMeet.apk");

            //初始化 获得uri
            Uri apkUri = FileProvider.getUriForFile(UIUtils.getContext(), "cn.lampmeet.myapp.fileprovider", file);

            //设置连接符的权限
            apkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            //设置uri和类型
            apkIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");

            //启动安装界面
            activity.startActivity(apkIntent);
            //结束自己
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            //7.0以下直接使用文件uri
            Intent apkIntent = new Intent();

            apkIntent.setAction(Intent.ACTION_VIEW);
            apkIntent.addCategory(Intent.CATEGORY_DEFAULT);
            //解码路径为uri文件请求传递给系统
            apkIntent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/leanMeet.apk")),
                    "application/vnd.android.package-archive");
            activity.startActivity(apkIntent);
            //结束自己
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
    /**
     * Message codes sent to the Handler; the receiving Handler must compare what against these
     * same numbers.
     */
    final int ON_FISH_SCHEDULE_CALL=101;
    final int ON_START_DIALOG=102;
    final int ON_PROGRESS=103;
    final int ON_DISMISS_DIALOG=104;
    final int ON_ROAD_SCHEDULE_CALL=105;
    final int ON_TIMER_START=106;

    final String PROGRESS_PROCESS="progress";
}
