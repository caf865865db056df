/*
 * Manages offline downloads in two tabs, finished and waiting, each shown in its own GridView
 * backed by a DownAdapter and filled from sqliteManager by tab type and member id. The type field
 * records the visible tab (0 finished, 1 waiting), and delete, clean, cancel and broadcast
 * handling branch on it. Deleting works in two steps: a long press marks a model, then a dialog
 * either deletes every marked model (database row plus containing folder, removed by an AsyncTask)
 * or unmarks the last pressed one. A receiver registered in onResume and unregistered in onPause
 * applies finish, progress and error broadcasts to the lists, and sets haveChange so the next tab
 * switch reloads from the database.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.adapter.DownAdapter;
import com.dravitix.player.model.DownModel;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.service.OfflineService;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存列表的管理
 * 
 */
public class DownListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	private RadioGroup group;
	private RadioButton finishRb, unFinishRb;
	private GridView downGridView, unDownGridView;
	/* common info */
	private TextView tvSaveInfo, tvVIPDownload;

	private DownAdapter adapter, unAdapter;
	/* storage info */
	private ProgressBar bar;
	private TextView emptyTv;
	/**
	 * Byte counts read once in initData; the finish broadcast reformats these same values rather
	 * than measuring the card again.
	 */
	private long sdcardTotle, sdcareFree;
	private String strongeFormat;

	/**
	 * Rendered through Html.fromHtml for guests so the font tag colors the login part.
	 */
	private String downLogin = "登录后离线缓存将不限制数量哦~<font color=\"#fa1993\">立即登录</font>";

	/**
	 * 0 while the finished tab is shown, 1 while the waiting tab is shown; set only by
	 * selectFinish and selectUnFinish.
	 */
	private int type = 0;
	private OfflineService offlineService;
	/**
	 * Each list is handed to its adapter with setValues, and every change below calls setValues
	 * and notifyDataSetChanged again so the grid redraws.
	 */
	private List<DownModel> downFinish, downUnFinish;
	private OffLineBroadcast broadcast;
	private ProgressDialog dialog;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downlist);
		// Runs after setContentView because initView looks up its views in that layout.
		this.initViewEvent();
	}

	@Override
	protected void initView() {
		right = (ImageView) findViewById(R.id.main_serarc_button);
		title = (TextView) findViewById(R.id.search_text);
		back = (ImageView) findViewById(R.id.main_serarc_back);
		autoTextView = (AutoCompleteTextView) findViewById(R.id.main_search_text);

		group = (RadioGroup) findViewById(R.id.radio_group);
		finishRb = (RadioButton) findViewById(R.id.radio_left);
		unFinishRb = (RadioButton) findViewById(R.id.radio_right);
		bar = (ProgressBar) findViewById(R.id.storage_bar);
		downGridView = (GridView) findViewById(R.id.down_listview);
		unDownGridView = (GridView) findViewById(R.id.undown_listview);

		tvSaveInfo = (TextView) findViewById(R.id.storage_status);
		tvVIPDownload = (TextView) findViewById(R.id.download_text);
		emptyTv = (TextView) findViewById(R.id.empty_tv);

		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);
		autoTextView.setVisibility(View.GONE);
		right.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.shanchu_n));

	}

	@Override
	protected void initData() {
		title.setText("离线下载");
		userInfo = FileUtils.getUserInfo();
		// A signed-in member does not get the login prompt; a guest ("0") sees it as HTML so the
		// highlighted part keeps its color.
		if (!"0".equals(userInfo.getMemberid())) {
			tvVIPDownload.setVisibility(View.INVISIBLE);
		} else {
			tvVIPDownload.setText(Html.fromHtml(downLogin));
		}

		strongeFormat = getResources().getString(R.string.save_path);
		sdcardTotle = FileUtils.getSDTotalSize();
		sdcareFree = FileUtils.getSDCardFreeSize();
		// Storage bar works in MiB so totals fit an int: a 32 GiB card (34359738368 bytes) gives a
		// max of 34359738368 / 1024 / 1024 = 32768.
		long used = sdcardTotle - sdcareFree;

		bar.setMax((int) (sdcardTotle / 1024 / 1024));
		bar.setProgress((int) (used / 1024 / 1024));

		adapter = new DownAdapter(this);
		unAdapter = new DownAdapter(this);

		downGridView.setAdapter(adapter);
		unDownGridView.setAdapter(unAdapter);

		String totle = Formatter.formatFileSize(getContext(), sdcardTotle);
		String free = Formatter.formatFileSize(getContext(), sdcareFree);
		tvSaveInfo.setText(String.format(strongeFormat, "存储卡", totle, free));

		broadcast = new OffLineBroadcast();
		// Finished is the starting tab; the explicit selectFinish below fills its grid.
		finishRb.setChecked(true);

		offlineService = OfflineService.getService();
		selectFinish();
	}

	protected void setEvent() {
		group.setOnCheckedChangeListener(this);
		right.setOnClickListener(this);
		tvVIPDownload.setOnClickListener(this);
		back.setOnClickListener(this);
		unDownGridView.setOnItemLongClickListener(this);
		downGridView.setOnItemLongClickListener(this);
		unDownGridView.setOnItemClickListener(this);
		downGridView.setOnItemClickListener(this);

	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	/* 显示下载完成 */
	private void selectFinish() {
		type = 0;
		downGridView.setVisibility(View.VISIBLE);
		unDownGridView.setVisibility(View.GONE);
		// The finished list is queried again when it was never loaded, a finish broadcast set
		// haveChange, or it is empty, so an empty list is re-read on every visit.
		if (downFinish == null || haveChange || downFinish.size() == 0) {
			downFinish = sqliteManager.getDownList(type, userInfo.getMemberid());
		}
		// The flag is consumed by whichever tab is shown first after a change.
		haveChange = false;
		adapter.setValues(downFinish);
		adapter.notifyDataSetChanged();
		if (downFinish.size() == 0) {
			emptyTv.setText(R.string.empty_downloadfinish);
			emptyTv.setVisibility(View.VISIBLE);
		} else {
			emptyTv.setVisibility(View.GONE);
		}
	}

	/* 显示下载等待 */
	private void selectUnFinish() {
		type = 1;
		unDownGridView.setVisibility(View.VISIBLE);
		downGridView.setVisibility(View.GONE);
		// Unlike the finished tab, an empty waiting list is not re-queried; only null or
		// haveChange trigger a reload.
		if (downUnFinish == null || haveChange) {
			downUnFinish = sqliteManager.getDownList(type, userInfo.getMemberid());
			// The head of the queue is set to total 100, 99 to load and not waiting before
			// display; progress broadcasts later replace index 0 with the live model.
			if (downUnFinish.size() > 0) {
				DownModel model = downUnFinish.get(0);
				model.setTotleSize(100);
				model.setNeedLoadSize(99);
				model.setWait(false);
				downUnFinish.set(0, model);
			}
		}
		haveChange = false;
		unAdapter.setValues(downUnFinish);
		unAdapter.notifyDataSetChanged();
		if (downUnFinish.size() == 0) {
			emptyTv.setText(R.string.empty_downloading);
			emptyTv.setVisibility(View.VISIBLE);
		} else {
			emptyTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both ids are tested separately; only the newly checked button's tab is loaded.
		if (checkedId == unFinishRb.getId()) {
			selectUnFinish();
		}
		if (checkedId == finishRb.getId()) {
			selectFinish();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids with no case are ignored.
		switch (v.getId()) {
		/* 点击登录 */
		case R.id.download_text:
			Intent intent = new Intent();
			intent.setClass(DownListActivity.this, NewLoginActivity.class);
			intent.putExtra("from", "offline");
			// Request code 0 is what onActivityResult matches to hide the login prompt.
			startActivityForResult(intent, 0);
			break;
		case R.id.del_button:
			this.delSelect();
			break;
		case R.id.clean_button:
			this.cleanAll();
			break;
		case R.id.cancle_button:
			adapter.notifyDataSetChanged();
			break;
		case R.id.main_serarc_button:
			this.showCleanAll();
			break;
		case R.id.main_serarc_back:
			this.finish();
			break;
		case R.id.down_del:
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/* weather clean all cache */
	private void showCleanAll() {
		AlertDialog.Builder builder = CommontUtils.resolveDialogTheme(getContext());
		builder.setTitle("确认");
		builder.setMessage("确定删除全部内容？");
		builder.setPositiveButton(R.string.clean, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cleanAll();
			}
		});

		builder.setNegativeButton(R.string.cancel, null);

		builder.show();
	}

	/* delete selected */
	private void delSelect() {
		/* finish ones */
		List<DownModel> tmp = new ArrayList<DownModel>();
		// Matches are collected in tmp and removed after the loop, because removing from the list
		// inside a for-each would throw ConcurrentModificationException.
		if (type == 0) {
			for (DownModel model : downFinish) {
				if (model.isDel()) {
					delDirectiry(model.getLoaclPath());
					sqliteManager.delDownInfo(model);
					tmp.add(model);
				}
			}
			downFinish.removeAll(tmp);
			adapter.setValues(downFinish);
			adapter.notifyDataSetChanged();
		}
		/* wait ones */
		if (type == 1) {
			OfflineService service = OfflineService.getService();
			if (service != null)
				service.clearDown();
			
			// Only models marked by a long press (isDel) lose their folder and database row.
			for (DownModel model : downUnFinish) {
				if (model.isDel()) {
					delDirectiry(model.getLoaclPath());
					sqliteManager.delDownInfo(model);
					tmp.add(model);
				}
			}
			downUnFinish.removeAll(tmp);
			unAdapter.setValues(downUnFinish);
			unAdapter.notifyDataSetChanged();
		}

	}

	/* clean all */
	@SuppressWarnings("deprecation")
	private void cleanAll() {
		// Unlike delSelect, every model of the visible tab is removed whatever its isDel flag,
		// starting one DeleteDirectory task per model.
		if (type == 0) {
			for (DownModel model : downFinish) {
				delDirectiry(model.getLoaclPath());
				sqliteManager.delDownInfo(model);
			}
			downFinish.clear();
			adapter.setValues(downFinish);
			adapter.notifyDataSetChanged();
			emptyTv.setText(R.string.empty_downloadfinish);
			emptyTv.setVisibility(View.VISIBLE);
		}
		if (type == 1) {
			OfflineService service = OfflineService.getService();
			if (service != null)
				service.clearDown();
			for (DownModel model : downUnFinish) {
				delDirectiry(model.getLoaclPath());
				sqliteManager.delDownInfo(model);

			}
			downUnFinish.clear();
			unAdapter.setValues(downUnFinish);
			unAdapter.notifyDataSetChanged();
			emptyTv.setText(R.string.empty_downloading);
			emptyTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Deletes the folder that holds the file, not just the file: the last path segment is stripped
	 * off. For "/sd/a/b.mp4" the task gets "/sd/a/"; only the last occurrence of the name is cut,
	 * so a folder sharing the file's name stays in the path.
	 */
	private void delDirectiry(String path) {
		// Null or empty paths start no task. A path ending in "/" such as "/sd/a/" splits to a
		// last element "a", so the folder passed on is "/sd/".
		if (!TextUtils.isEmpty(path)) {
			String[] array = path.split("/");
			String replace = array[array.length - 1];
			String params = path.substring(0, path.lastIndexOf(replace));
			new DeleteDirectory().execute(params);
		}
	}

	/**
	 * Removes a directory off the UI thread while an indeterminate progress dialog is shown.
	 */
	class DeleteDirectory extends AsyncTask<String, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is a shared activity field: a task only builds a new one when none is
			// showing, so tasks started together by cleanAll share one dialog, and it closes when
			// the first task finishes.
			if (dialog == null || !dialog.isShowing()) {
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage("正在清理文件...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels only the task that created it.
						cancel(true);
					}
				});
				dialog.show();
			}
		}

		protected Boolean doInBackground(String... params) {
			// Returns FileUtils.deleteDirectory's result for the given folder.
			return FileUtils.deleteDirectory(new File(params[0]));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// AsyncTask skips onPostExecute after cancel(true) and calls onCancelled instead, so a
			// cancelled task shows no toast.
			dialog.dismiss();
			CommontUtils.showToast(getActivity(), "删除完成！");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login (RESULT_OK) for request 0 hides the prompt.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				tvVIPDownload.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Last long-pressed index per tab, kept so cleanSelect can unmark it when the dialog is
	 * cancelled; -1 until a press marks an item.
	 */
	private int delPosition = -1, delUnPosition = -1;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid is told apart by view id, which picks both the list and the adapter to update.
		if (parent.getId() == downGridView.getId()) {
			DownModel model = downFinish.get(position);
			// Pressing an already marked item keeps the earlier recorded position, since the index
			// is stored only when the mark is first set.
			if (!model.isDel()) {
				model.setDel(true);
				delPosition = position;
			}
			downFinish.set(position, model);
			adapter.setValues(downFinish);
			adapter.notifyDataSetChanged();
		}
		if (parent.getId() == unDownGridView.getId()) {
			DownModel model = downUnFinish.get(position);
			if (!model.isDel()) {
				model.setDel(true);
				delUnPosition = position;
			}
			downUnFinish.set(position, model);
			unAdapter.setValues(downUnFinish);
			unAdapter.notifyDataSetChanged();
		}
		// The confirmation appears on every long press, so each press can end in deleting all
		// marked items or unmarking this one.
		this.showDelDialog();
		// The long click is consumed, so lifting the finger does not also click the item.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getContext(), MovieDetailActivity.class);

		if (finishRb.isChecked()) {
			DownModel info = downFinish.get(position);
			intent.putExtra("moiveid", info.getMovieId());
			// The detail screen takes a zero-based number: a model with number 1 sends 0.
			intent.putExtra("offlineNumber", info.getNumber() - 1);
			intent.putExtra("letv_video_unique", info.getVideoUnique());
            
			String path = info.getLoaclPath();

			// type 1 is sent when the model has a video unique id or its local path ends in .mp4
			// or .flv; otherwise no type extra is set.
			if (!TextUtils.isEmpty(info.getVideoUnique()))
				intent.putExtra("type", 1);

			if (path.endsWith(".mp4") || path.endsWith(".flv"))
				intent.putExtra("type", 1);
			startActivity(intent);
		}
		if (unFinishRb.isChecked()) {
			DownModel info = downUnFinish.get(position);
			// This local type shadows the tab field, so the tab state is not changed here.
			int type = info.getType();

			// Toggles between downloading and paused; a model in any other state is saved
			// unchanged.
			if (type == DownModel.DOWNLOADING)
				info.setType(DownModel.DOWNPAUSE);
			else if (type == DownModel.DOWNPAUSE)
				info.setType(DownModel.DOWNLOADING);

			sqliteManager.saveDownInfo(info);

			// With a running service instance the queue is reset through clearDown; without one
			// the service is started.
			if (offlineService != null)
				offlineService.clearDown();
			else
				startService(new Intent(getContext(), OfflineService.class));

			// Reloads the waiting list by the DownModel.DOWNLOADING constant instead of the tab
			// field, then redraws.
			downUnFinish = sqliteManager.getDownList(DownModel.DOWNLOADING, userInfo.getMemberid());
			unAdapter.setValues(downUnFinish);
			unAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Confirm deletes every marked item in the visible tab; cancel unmarks only the position
	 * recorded by the last long press.
	 */
	private void showDelDialog() {
		AlertDialog.Builder builder = CommontUtils.resolveDialogTheme(getContext());
		builder.setTitle("确认");
		builder.setMessage("确定删除选择影片？");
		builder.setPositiveButton(R.string.clean, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				delSelect();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cleanSelect();
			}
		});
		builder.show();
	}

	/**
	 * Relies on delPosition or delUnPosition set by onItemLongClick for the current tab.
	 */
	private void cleanSelect() {
		DownModel model;
		if (type == 0) {
			model = downFinish.get(delPosition);
			model.setDel(false);
			downFinish.set(delPosition, model);
			adapter.setValues(downFinish);
			adapter.notifyDataSetChanged();
		}
		if (type == 1) {
			model = downUnFinish.get(delUnPosition);
			model.setDel(false);
			downUnFinish.set(delUnPosition, model);
			unAdapter.setValues(downUnFinish);
			unAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the same delete confirmation from any view that uses this listener.
	 */
	public View.OnClickListener delSelectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDelDialog();
		}
	};

	@Override
	public void netCannotUse() {
		super.netCannotUse();
		// Network loss is answered with a dialog offering the system settings screen.
		openNetSetting();
	}

	private void openNetSetting() {
		AlertDialog.Builder builder = CommontUtils.resolveDialogTheme(getContext());
		builder.setTitle("提示");
		builder.setIcon(R.drawable.bale_white);
		builder.setMessage("当前网络不可用，是否打开网络设置？");

		builder.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// "android.settings.SETTINGS" is the platform's Settings.ACTION_SETTINGS action,
				// opening the main settings screen.
				Intent intent = new Intent("android.settings.SETTINGS");
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Set by the finish broadcast and cleared by selectFinish or selectUnFinish, which forces
	 * their next reload from the database.
	 */
	private boolean haveChange = false;

	class OffLineBroadcast extends BroadcastReceiver {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e("test", "----receive " + intent.getAction());
			// On finish the completed item is taken to be the head of the waiting list: index 0 is
			// dropped and the received model is appended to the finished list.
			if (action.equals(Constants.OFFLINEFINISH)) {
				haveChange = true;
				DownModel object = (DownModel) intent.getSerializableExtra("download");

				if (downUnFinish != null && downUnFinish.size() > 0) {
					downUnFinish.remove(0);
					unAdapter.setValues(downUnFinish);
					unAdapter.notifyDataSetChanged();
				}

				if (downFinish == null)
					downFinish = new ArrayList<DownModel>();
				downFinish.add(object);
				// The finished grid is redrawn at once only when its tab is checked; otherwise the
				// reload happens through haveChange.
				if (finishRb.isChecked()) {
					adapter.setValues(downFinish);
					adapter.notifyDataSetChanged();
					emptyTv.setVisibility(View.GONE);
				}

				// Re-renders the storage text from the values read in initData, so the numbers
				// shown do not change here.
				String totle = Formatter.formatFileSize(getContext(), sdcardTotle);
				String free = Formatter.formatFileSize(getContext(), sdcareFree);
				tvSaveInfo.setText(String.format(strongeFormat, "存储卡", totle, free));

				// When the waiting list has just emptied its empty message is set, but shown only
				// while the waiting tab is visible.
				if (downUnFinish != null && downUnFinish.size() == 0) {
					emptyTv.setText(R.string.empty_downloading);
					emptyTv.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
				}
			}

			// Progress is applied only while the waiting tab is visible (type 1) and replaces the
			// head entry with the broadcast model.
			if (action.equals(Constants.OFFLINELOADING) && type == 1) {

				if (downUnFinish != null && downUnFinish.size() > 0) {
					DownModel object = (DownModel) intent.getSerializableExtra("download");
					downUnFinish.set(0, object);
					unAdapter.setValues(downUnFinish);
					unAdapter.notifyDataSetChanged();
				}
			}

			// On error the waiting list is reloaded from the database; its grid is redrawn only if
			// the waiting tab is checked.
			if (Constants.OFFLINEERROR.equals(action)) {
				downUnFinish = sqliteManager.getDownList(DownModel.DOWNLOADING, userInfo.getMemberid());
				if (unFinishRb.isChecked()) {
					unAdapter.setValues(downUnFinish);
					unAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.OFFLINEFINISH);
		intentFilter.addAction(Constants.OFFLINELOADING);
		intentFilter.addAction(Constants.OFFLINEERROR);
		// Registering here and unregistering in onPause keeps the receiver active only while the
		// screen is in the foreground; broadcasts sent while paused are not received.
		registerReceiver(broadcast, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so each unregister matches a prior register.
		unregisterReceiver(broadcast);
	}
}
