/*
 * Shows the app's side menu as a list and acts on the entry the user taps. Entries come from the
 * "menu" fragment argument, or from a fixed set of six defaults when that argument is missing or
 * empty. A tap highlights the entry and stores its position in shared preferences. It then either
 * clears caches and stored data, checks for an app update, or opens the login or user page and
 * passes the entry on. All other entries go straight to the host activity through
 * OnHeadlineSelectedListener. In the update path, UpdateTask fetches version info and
 * showUpdateApp starts a DownloadTask, whose messages to mHandler drive the progress dialog and
 * finally open the package installer.
 */
package com.dravitix.player.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravitix.player.R;
import com.dravitix.player.activity.NewLoginActivity;
import com.dravitix.player.activity.UserActivity;
import com.dravitix.player.adapter.MenuAdapter;
import com.dravitix.player.download.DownloadTask;
import com.dravitix.player.model.MenuInfo;
import com.dravitix.player.model.TagsInfo;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.model.VersionInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.XXTEA;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private UserInfo userInfo;
	/**
	 * Backs the adapter one to one, so a click position indexes straight into this list.
	 */
	private List<MenuInfo> menuInfos;
	private MenuAdapter menuAdapter;

	/**
	 * Implemented by the host activity to receive every tapped entry except the clear-cache and
	 * update entries.
	 */
	public interface OnHeadlineSelectedListener {
		/**
		 * 菜单选择时执行事件
		 * 
		 * @param menuInfo
		 */
		public void onArticleSelected(MenuInfo menuInfo);
	}

	/**
	 * Set in onAttach; while it is null, a click only moves the highlight and saves the position.
	 */
	private OnHeadlineSelectedListener mCallback;
	private ListView mListView;
	/**
	 * Shared by showLoadProgress, closeProgress and mHandler; the handler's progress cases expect
	 * showLoadProgress to have created it first.
	 */
	private ProgressDialog progressDialog;
	private DownloadTask task;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails if the host does not implement the listener, and the rethrown
			// exception names the activity.
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_left, container, false);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				progressDialog.setMax(msg.arg1);
				break;
			case 6:
				progressDialog.setProgress(msg.arg1);
				break;
			case 7:
				closeProgress();
				// 自动启动安装程序
				Intent intent = new Intent();
				// 执行动作
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				// 执行的数据类型
				intent.setDataAndType(Uri.fromFile((File) msg.obj),
						"application/vnd.android.package-archive");
				startActivity(intent);
				break;
			case 8:
				closeProgress();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initView() {
		// Looks in the activity's view hierarchy, not the fragment's own view, so the fragment's
		// layout must already be attached when this runs.
		mListView = (ListView) getActivity().findViewById(R.id.menu_list);
	}

	@Override
	protected void initData() {
		userInfo = FileUtils.getUserInfo();
		// Requires fragment arguments; a null or empty "menu" list is replaced by the six defaults
		// below.
		menuInfos = (List<MenuInfo>) getArguments().getSerializable("menu");
		if (menuInfos != null) {
			menuInfos.size();
		}
		if (menuInfos == null || menuInfos.size() == 0) {
			menuInfos = new ArrayList<MenuInfo>(5);
			addDefulatMenu();
		}
		menuAdapter = new MenuAdapter(getActivity(), menuInfos);
		menuAdapter.setUserInfo(userInfo);
		// Restores the last stored highlight, which defaults to 1 (the "推荐" entry in the default
		// list).
		menuAdapter.setPosotion(getIndex());
		mListView.setAdapter(menuAdapter);

	}

	/**
	 * Appends, in order, login, recommend, fame, watch-together, activities and settings, so in a
	 * fresh list they sit at positions 0 to 5. It adds to whatever list menuInfos holds and does
	 * not clear it.
	 */
	private void addDefulatMenu() {
		MenuInfo menuInfo = new MenuInfo();
		menuInfo.setTitle("未登录");
		menuInfo.setMenuId(MenuInfo.Menu.LOGIN);
		menuInfos.add(menuInfo);
		MenuInfo menuInfo1 = new MenuInfo();
		menuInfo1.setTitle("推荐");
		menuInfo1.setMenuId(MenuInfo.Menu.RECOMMIND);
		menuInfos.add(menuInfo1);
		MenuInfo menu2 = new MenuInfo();
		menu2.setTitle(getActivity().getString(R.string.fame_title));
		menu2.setMenuId(MenuInfo.Menu.FAME);
		menuInfos.add(menu2);
		MenuInfo menuInfo3 = new MenuInfo();
		menuInfo3.setTitle("一起看电影");
		menuInfo3.setMenuId(MenuInfo.Menu.TOGETHOR);
		menuInfos.add(menuInfo3);
		MenuInfo menuInfo4 = new MenuInfo();
		menuInfo4.setTitle("芭乐活动");
		menuInfo4.setMenuId(MenuInfo.Menu.BALEACTIVITY);
		menuInfos.add(menuInfo4);
		MenuInfo menuInfo7 = new MenuInfo();
		menuInfo7.setTitle(getString(R.string.setting_title));
		menuInfo7.setMenuId(MenuInfo.Menu.SETTING);
		menuInfos.add(menuInfo7);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reruns the base class's view setup on every resume.
		initViewEvent();
	}

	@Override
	protected void setEvent() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Highlighting and saving come first, so the selection sticks even for clear and update,
		// which never reach the host.
		menuAdapter.setPosotion(position);
		saveIndex(position);
		menuAdapter.notifyDataSetChanged();
		if (mCallback != null) {
			MenuInfo menuInfo = menuInfos.get(position);
			if (menuInfo.getMenuId() == MenuInfo.Menu.CLEAR) {
				new DeleteDirectory().execute();
			} else if (menuInfo.getMenuId() == MenuInfo.Menu.UPDATE) {
				new UpdateTask(getActivity(), R.string.check_update).execute();
			} else if (menuInfo.getMenuId() == MenuInfo.Menu.LOGIN) {
				// The login entry opens an activity and is also forwarded to the host.
				loginByWeibo();
				mCallback.onArticleSelected(menuInfos.get(position));
			} else {
				mCallback.onArticleSelected(menuInfos.get(position));
			}
		}
	}

	/**
	 * 已登录则打开用户页，否则打开登录页
	 */
	private void loginByWeibo() {
		Intent intent = new Intent();
		// Compares the member id as a string: "123" sorts after "0" and opens the user page, while
		// "", "0" or "-5" ('-' sorts before '0') open the login page.
		if (!TextUtils.isEmpty(userInfo.getMemberid())
				&& userInfo.getMemberid().compareTo("0") > 0) {
			intent.setClass(getContext(), UserActivity.class);
			intent.putExtra("user", userInfo);
			// Both branches use request code 15, which onActivityResult checks.
			startActivityForResult(intent, 15);
		} else {
			intent.setClass(getContext(), NewLoginActivity.class);
			intent.putExtra("user", userInfo);
			startActivityForResult(intent, 15);
		}

	}

	private Context getContext() {
		return getActivity();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the adapter gets a fresh UserInfo; the userInfo field keeps the value read in
		// initData.
		if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
			menuAdapter.setUserInfo(new UserInfo());
			menuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Deletes files and subfolders depth-first and stops at the first failure, then removes the
	 * folder itself. Returns false if the path is missing, is not a folder, or any deletion fails.
	 */
	private boolean deleteDirectory(File dirFile) {
		if (dirFile.exists() && dirFile.isDirectory()) {
			boolean flag = true;
			File[] files = dirFile.listFiles();
			for (int j = 0; j < files.length; j++) {
				if (files[j].isFile()) {
					flag = deleteFile(files[j].getAbsolutePath());
					if (!flag) {
						break;
					}
				} else {
					flag = deleteDirectory(files[j]);
					if (!flag) {
						break;
					}
				}
			}
			if (flag && dirFile.delete()) {
				return true;
			}
		}
		return false;

	}

	public boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// The flag reflects only this existence check, not the result of delete().
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}

	/**
	 * Clears stored tables, both image caches and the app's home folder off the UI thread, behind
	 * a dialog the user can cancel.
	 */
	class DeleteDirectory extends AsyncTask<Object, Object, Boolean> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("正在清理缓存...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling interrupts the background work; AsyncTask then skips
					// onPostExecute, so the home folder is not recreated and no toast appears.
					cancel(true);
				}
			});
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			sqliteManager.deleteMenuTable();
			sqliteManager.deleteTagsTable();
			sqliteManager.delSearch();
			sqliteManager.delVideo();
			sqliteManager.delTime();
			sqliteManager.delFavorite();
			ImageLoader.getInstance().clearDiscCache();
			ImageLoader.getInstance().clearMemoryCache();
			// The returned result is not read by onPostExecute, which recreates the folder and
			// toasts either way.
			return deleteDirectory(new File(FileUtils.getHomePath()));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Recreated because deleteDirectory removes the home folder itself.
			FileUtils.createFolder(FileUtils.getHomePath());
			CommontUtils.showToast(getActivity(), "清理完成！");
		}
	}

	/**
	 * 显示升级提示框
	 * 
	 * @param versionInfo
	 */
	private void showUpdateApp(final VersionInfo versionInfo) {
		// Status 1 means an update exists; any other value only shows the no-update toast.
		if (1 == versionInfo.getStatus()) {
			// A forced update ("1") starts downloading at once with no prompt; otherwise the user
			// chooses between upgrade and later.
			if ("1".equals(versionInfo.getEnforce_update())) {
				// 强制升级,需要做的是直接开始下载应用
				showLoadProgress();
				task = new DownloadTask(getActivity(), mHandler);
				task.execute(versionInfo.getAttach(), versionInfo.getAttach());
			} else {
				AlertDialog.Builder builder = CommontUtils
						.resolveDialogTheme(getActivity());
				builder.setTitle("更新");
				builder.setMessage(versionInfo.getMessage());
				builder.setPositiveButton("升级",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								showLoadProgress();
								task = new DownloadTask(getActivity(), mHandler);
								task.execute(versionInfo.getAttach(), versionInfo.getAttach());
							}
						});
				// A null listener just dismisses the dialog.
				builder.setNegativeButton("下次再说", null);
				builder.show();
			}
		} else {
			CommontUtils
					.showToast(getActivity(), R.string.no_update);
		}
	}

	private void closeProgress() {
		// The null checks let this run when no dialog or download has been started.
		if (progressDialog != null)
			progressDialog.cancel();

		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}

	private void showLoadProgress() {
		// Cancels any earlier dialog so only one progress dialog is showing.
		if (progressDialog != null)
			progressDialog.cancel();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Together with setCancelable(false), consuming every key (back included) means
				// the dialog closes only through messages 7 or 8.
				return true;
			}
		});
		progressDialog.show();
	}

	/**
	 * Asks the server for version info, shown with the given loading text, and hands a non-null
	 * result to showUpdateApp.
	 */
	class UpdateTask extends AsyncLoader<Object, Object, VersionInfo> {

		public UpdateTask(Context context, int loading) {
			super(context, loading);
		}

		@Override
		protected VersionInfo doInBackground(Object... params) {
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("m", "movie");
			maps.put("c", "api");
			maps.put("a", "app_version");
			maps.put("type", "android");
			maps.put("version", CommontUtils.getVersionName(getActivity()));
			// _secdata carries the app signature encrypted with XXTEA.
			maps.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign(getActivity())));
			String json = HttpClients.request2String(Constants.HOMEURL, maps, null, "get", false);
			return jsonParse.getVersion(true, json);
		}

		@Override
		protected void onPostExecute(VersionInfo result) {
			super.onPostExecute(result);
			if (result != null)
				showUpdateApp(result);
			else {
				CommontUtils
						.showToast(getActivity(), R.string.no_update);
			}
		}
	}

	private void saveIndex(int posotion) {
		SharedPreferences sPreferences = getActivity().getSharedPreferences("menu",
				Activity.MODE_PRIVATE);
		// commit() writes synchronously on the calling UI thread.
		sPreferences.edit().putInt("idex", posotion).commit();
	}

	private int getIndex() {
		SharedPreferences sPreferences = getActivity().getSharedPreferences("menu",
				Activity.MODE_PRIVATE);
		return sPreferences.getInt("idex", 1);
	}

	@Override
	public void onDestroyView() {
		// Resets the stored highlight to 1, so the next view shows position 1 instead of the last
		// tap.
		saveIndex(1);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	/**
	 * Fetches menus and tags changed since the stored MENU time and replaces both local tables
	 * with them.
	 */
	class GetMenuTask extends AsyncTask<Object, Object, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Object... params) {
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("m", "movie");
			maps.put("c", "api");
			maps.put("a", "appinit");
			maps.put("lasttime", sqliteManager.queryTime(FileUtils.MENU));
			maps.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign(getActivity())));
			String json = HttpClients.request2String(Constants.HOMEURL, maps, null, "get", false);
			return jsonParse.getMenuList(json);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (result != null) {
				menuInfos = (List<MenuInfo>) result.get(jsonParse.MENUKEY);
				// The menu table is cleared whenever any result arrives, even if it holds no menu
				// list.
				sqliteManager.deleteMenuTable();
				if (menuInfos != null) {
					for (MenuInfo menuInfo : menuInfos) {
						sqliteManager.saveMenu(menuInfo);
					}
					// The defaults are added after saving, so the table holds only server entries
					// while the in-memory list also gets the six defaults.
					addDefulatMenu();
					List<TagsInfo> tagsInfos = (List<TagsInfo>) result
							.get(jsonParse.TAGKEY);
					sqliteManager.deleteTagsTable();
					for (TagsInfo tagsInfo : tagsInfos) {
						sqliteManager.saveTags(tagsInfo);
					}
				}
			}
		}
	}
}
