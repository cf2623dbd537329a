/*
 * Shows the meet-lamp page, where an announcement fetched from the cloud fades in and out and a
 * picked lamp opens as a paper dialog and is logged locally. Lamp taps reach this fragment as
 * messages on meetHandler, which initData registers through UIUtils. Each message carries an index
 * into the water or sky lamp list, and both lists come from ShareUtils. Opening a lamp tells the
 * lamp view through its handler, raises the daily and cloud meet counts, and records the meet in
 * StoreDao. On save both lists are turned into parcelable beans, and on recreate they are rebuilt
 * into AVObjects.
 */
package xjsj.leanmeettwo.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.SkyLampDataBean;
import xjsj.leanmeettwo.bean.WaterLampDataBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.dialog.PaperDialog;
import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.EffectUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.PreferenceUtil;
import xjsj.leanmeettwo.utils.ShareUtils;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;
import xjsj.leanmeettwo.view.MeetLampView;

public class MeetLampFragment extends Fragment{
	RelativeLayout rl_layout,rl_affiche;
	TextView tv_affiche;
	StoreDao sd;
	View v;
	/**
	 * Bundle keys for the parcelable arrays written in onSaveInstanceState and read back in
	 * onCreateView.
	 */
	public static final String KEY_CLOUD_WATER_LAMP_LIST = "key_cloud_water_lamp_list";
	public static final String KEY_CLOUD_SKY_LAMP_LIST = "key_cloud_sky_lamp_list";
	/**
	 * Lamps in the order the lamp view indexes them; the index in a click message picks an entry
	 * here.
	 */
	List<AVObject> cloudWaterLampList = new ArrayList<>();
	List<AVObject> cloudSkyLampList = new ArrayList<>();
	/**
	 * Bound to the thread that constructs the fragment; it also times the delayed dialog and the
	 * announcement fade.
	 */
	Handler meetHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what){
				case Constants.PAGER_MEET_MESSAGE_CLICK_LAMP:
					// Type 0 selects a water lamp and type 1 a sky lamp. Any other type is
					// ignored, and so is an index at or beyond the list size: index 5 with 5 water
					// lamps shows nothing.
					int meetIndex = msg.getData().getInt("intent_key_meet_index");
					int meetType = msg.getData().getInt("intent_key_meet_type");
					if (meetType == 0){
						if (meetIndex < cloudWaterLampList.size()){
							AVObject meetLamp = cloudWaterLampList.get(meetIndex);
							showWaterLamp(meetLamp);
						}
					} else if (meetType == 1){
						if (meetIndex < cloudSkyLampList.size()){
							AVObject meetLamp = cloudSkyLampList.get(meetIndex);
							showSkyLamp(meetLamp);
						}
					}
					break;
				case Constants.PAGER_MEET_MESSAGE_RELEASE_LAMP:
					// Release requests are only forwarded to the lamp view's handler, and this
					// fragment keeps no state for them.
					MessageUtils.sendNormalMessage(MeetLampView.MSG_RELEASE_LAMP, UIUtils.getMeetLampViewHandler());
					break;
				default:
					break;
			}
			// Returning false leaves the message unconsumed, so Handler.handleMessage also runs,
			// which does nothing here.
			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = View.inflate(getActivity(), R.layout.pager_meet_lamp,null);
		// Set only when the fragment is being recreated; each bean is turned back into an AVObject
		// in array order.
		if (savedInstanceState != null){
			Parcelable[] waterLampArray = savedInstanceState.getParcelableArray(KEY_CLOUD_WATER_LAMP_LIST);
			Parcelable[] skyLampArray = savedInstanceState.getParcelableArray(KEY_CLOUD_SKY_LAMP_LIST);
			if (waterLampArray != null){
				for (int i = 0; i < waterLampArray.length; i++) {
					WaterLampDataBean dataBean = (WaterLampDataBean) waterLampArray[i];
					AVObject wl = dataBean.dataToAVObject();
					cloudWaterLampList.add(wl);
				}
			}
			if (skyLampArray != null){
				for (int i = 0; i < skyLampArray.length; i++) {
					SkyLampDataBean dataBean = (SkyLampDataBean) skyLampArray[i];
					AVObject sl = dataBean.dataToAVObject();
					cloudSkyLampList.add(sl);
				}
			}
		}
		// initView must run first because initData attaches listeners to the views it looks up.
		initView();
		initData();
		return v;
	}

	private void initView() {
		rl_layout = (RelativeLayout) v.findViewById(R.id.pager_meet_lamp_rl_layout);
		rl_affiche = (RelativeLayout) v.findViewById(R.id.paper_meet_lamp_rl_affiche);
		tv_affiche = (TextView) v.findViewById(R.id.paper_meet_lamp_tv_affiche);
	}

	private void initData() {
		rl_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the page is passed to MainActivity, and returning false lets the
				// view handle the event as usual.
				MainActivity.touchWater(event);
				return false;
			}
		});
		sd = new StoreDao(UIUtils.getContext());
		// Publishing the handler lets other components post click and release messages to this
		// fragment.
		UIUtils.setMeetFragmentHandler(meetHandler);
		//显示公告信息
		AVQuery<AVObject> query = new AVQuery<>("SystemSetting");
		// Only the first SystemSetting object is read, and its affiche text decides whether the
		// banner shows.
		query.getFirstInBackground(new GetCallback<AVObject>() {
			@Override
			public void done(AVObject avObject, AVException e) {
				if (e == null){
					String affiche = avObject.getString("affiche");
					// Null or empty text keeps the banner hidden; otherwise it fades in and fades
					// out again 3000 ms later.
					if (TextUtils.isEmpty(affiche)){
						rl_affiche.setVisibility(View.INVISIBLE);
					} else {
						tv_affiche.setText(affiche);
						EffectUtils.showSlowly(rl_affiche);
						meetHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								EffectUtils.hideSlowly(rl_affiche);
							}
						}, 3000);
					}
				}else {
					rl_affiche.setVisibility(View.INVISIBLE);
					// The error is tagged with the class name and a fixed suffix.
					ErrorUtils.responseLcError(e, " " + getClass().getName() + "127");
				}
			}
		});
		rl_affiche.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap fades the banner out early, and the delayed fade still runs later on the
				// same view.
				EffectUtils.hideSlowly(v);
			}
		});
		// Both lists are replaced by the shared ones from ShareUtils, so indexes from the lamp
		// view are read against these.
		cloudWaterLampList = ShareUtils.getInstance().getWaterLampAVObjList();
		cloudSkyLampList = ShareUtils.getInstance().getSkyLampAVObjList();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 显示水灯内容
	 */
	private void showWaterLamp(AVObject waterLamp) {
		// The daily counter rises before the null check, so an empty lamp is counted too.
		PreferenceUtil.putInt("today_meet_times",PreferenceUtil.getInt("today_meet_times") + 1);
		if (waterLamp != null){
			// The lamp view is told first. The dialog appears 1000 ms later and cannot be
			// dismissed with the back key.
			MessageUtils.sendNormalMessage(MeetLampView.MSG_SHOW_LAMP_DETAILS, UIUtils.getMeetLampViewHandler());
			CloudUtils.addMeets();
			String content = waterLamp.getString("content");
			String owner_name = waterLamp.getString("owner_name");
			final Dialog dialog = new PaperDialog(getActivity(), waterLamp);
			dialog.setCancelable(false);
			meetHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.show();
				}
			}, 1000);
			// The meet is stored with the owner's name and id, the content, the current date and
			// the content's character count.
			sd.insertMeet(owner_name, waterLamp.getString("owner_id"), content, TimeUtils.getCurrentDate(), content.length());
		} else {
			UIUtils.showToastCenter("这个灯啥也没哦~");
		}
	}

	/**
	 * 显示天灯内容
	 */
	private void showSkyLamp(AVObject skyLamp) {
		// Same flow as showWaterLamp, applied to a sky lamp.
		PreferenceUtil.putInt("today_meet_times",PreferenceUtil.getInt("today_meet_times") + 1);
		if (skyLamp != null){
			MessageUtils.sendNormalMessage(MeetLampView.MSG_SHOW_LAMP_DETAILS, UIUtils.getMeetLampViewHandler());
			CloudUtils.addMeets();
			String content = skyLamp.getString("content");
			String owner_name = skyLamp.getString("owner_name");
			final Dialog dialog = new PaperDialog(getActivity(), skyLamp);
			dialog.setCancelable(false);
			meetHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.show();
				}
			}, 1000);
			sd.insertMeet(owner_name, skyLamp.getString("owner_id"), content, TimeUtils.getCurrentDate(), content.length());
		} else {
			UIUtils.showToastCenter("这个灯啥也没哦~");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Each list is copied into a bean array of equal size and order, so the indexes stay valid
		// after recreation.
		Parcelable[] waterLampParcelables = new Parcelable[cloudWaterLampList.size()];
		for (int i = 0; i < cloudWaterLampList.size(); i++) {
			AVObject wl = cloudWaterLampList.get(i);
			WaterLampDataBean dataBean = new WaterLampDataBean(wl);
			waterLampParcelables[i] = dataBean;
		}
		Parcelable[] skyLampParcelables = new Parcelable[cloudSkyLampList.size()];
		for (int i = 0; i < cloudSkyLampList.size(); i++) {
			AVObject sl = cloudSkyLampList.get(i);
			SkyLampDataBean dataBean = new SkyLampDataBean(sl);
			skyLampParcelables[i] = dataBean;
		}
		outState.putParcelableArray(KEY_CLOUD_WATER_LAMP_LIST,waterLampParcelables);
		outState.putParcelableArray(KEY_CLOUD_SKY_LAMP_LIST,skyLampParcelables);
		super.onSaveInstanceState(outState);
	}
}
