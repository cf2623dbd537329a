/*
 * Chat list row that shows a gift message as an icon, a number and a name. initView adds a left or
 * right gift layout under the inherited conventLayout and looks up its three views. bindData
 * splits the text message on underscores and fills those views, loading the icon only from a file
 * inside the app's private files directory.
 */
package cn.leancloud.chatkit.viewholder;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.chatkit.R;

import java.io.File;
import java.io.IOException;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

public class LCIMChatItemGiftHolder extends LCIMChatItemHolder {


    protected TextView tv_plant_name;
    protected TextView tv_plant_num;
    protected ImageView iv_plant_icon;

    public LCIMChatItemGiftHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft);
    }

    @Override
    public void initView() {
        super.initView();
        if (isLeft) {
            //礼物布局
            View giftView = View.inflate(getContext(), R.layout.lcim_chat_item_left_gift_layout, null);
            // The gift layout must be added before the findViewById calls below, because the ids
            // are looked up through itemView.
            conventLayout.addView(giftView);

            iv_plant_icon = (ImageView) itemView.findViewById(R.id.chat_left_gift_iv_plant_icon);
            tv_plant_num = (TextView) itemView.findViewById(R.id.chat_left_gift_tv_plant_num);
            tv_plant_name = (TextView) itemView.findViewById(R.id.chat_left_gift_tv_plant_name);
        } else {
            //礼物布局
            View giftView = View.inflate(getContext(), R.layout.lcim_chat_item_right_gift_layout, null);
            conventLayout.addView(giftView);
            iv_plant_icon = (ImageView) itemView.findViewById(R.id.chat_right_gift_iv_plant_icon);
            tv_plant_num = (TextView) itemView.findViewById(R.id.chat_right_gift_tv_plant_num);
            tv_plant_name = (TextView) itemView.findViewById(R.id.chat_right_gift_tv_plant_name);
        }
    }

    @Override
    public void bindData(Object o) {
        super.bindData(o);
        AVIMMessage message = (AVIMMessage) o;

        // Only text messages are parsed; other message types leave the gift views as they were.
        if (message instanceof AVIMTextMessage) {
            AVIMTextMessage textMessage = (AVIMTextMessage) message;
            String giftMessage = textMessage.getText();
            String[] arrayS = giftMessage.split("_");
            // The text uses the five-field layout with a leading prefix, so fields 2, 3 and 4 give
            // the name, the number and the icon file name. Shorter text returns without touching
            // the views.
            if (arrayS.length < 5) {
                return;
            }

            File baseDir = getContext().getFilesDir();
            File iconFile = new File(baseDir, arrayS[4]);
            Log.d("gift_holder", arrayS[4]);

            if (isInsideDir(baseDir, iconFile)) {
                iv_plant_icon.setImageBitmap(BitmapFactory.decodeFile(iconFile.getPath()));
            } else {
                iv_plant_icon.setImageBitmap(null);
            }
            tv_plant_num.setText(arrayS[3]);
            tv_plant_name.setText(arrayS[2]);
        }
    }

    private static boolean isInsideDir(File baseDir, File file) {
        try {
            // The trailing separator keeps a sibling folder such as files2 from matching files.
            // Canonical paths resolve ".." and links, so an icon name like "../x.png" falls
            // outside the folder and the icon is cleared. An IOException also counts as outside.
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
}
