/*
 * Shows a member's photo album in a pull-to-refresh grid, loading pages from the server and
 * appending them. The userId from the intent chooses the album; comparing it with the stored
 * member id decides whether the viewer may set a head image and whether a long press offers
 * deletion. GetPhotoTask serves both the first load and every pull, using the current list size as
 * its offset, so a pull appends the next page rather than reloading. Tapping a photo opens
 * PhotoBlackActivity with the whole list and its position; a confirmed delete runs DelPhotoTask,
 * which removes delInfo once the server replies 200.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.adapter.PhotoAdapter;
import com.dravitix.player.model.PictureInfo;
import com.dravitix.player.model.ResultInfo;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.XXTEA;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoBrowserActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	private PullToRefreshGridView refreshGridView;
	private TextView empty;
	private UserInfo userInfo;
	private PhotoAdapter photoAdapter;
	private List<PictureInfo> pictures;
	private String userId;
	/**
	 * Set by the last long press; DelPhotoTask reads this field rather than its parameters, so it
	 * must be set before the task runs.
	 */
	private PictureInfo delInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_browser);
		initViewEvent();
	}
	
	@Override
	protected void initView() {
		// right, title, back and autoTextView are not declared here and come from BaseActivity;
		// this screen fills them from its own layout.
		right = (ImageView) findViewById(R.id.main_serarc_button);
		title = (TextView) findViewById(R.id.search_text);
		back = (ImageView) findViewById(R.id.main_serarc_back);
		autoTextView = (AutoCompleteTextView) findViewById(R.id.main_search_text);
		refreshGridView = (PullToRefreshGridView) findViewById(R.id.user_photo_gridview);
		empty = (TextView) findViewById(R.id.photo_empty);
		
		// The header becomes a plain titled bar: INVISIBLE keeps the search button's space, while
		// GONE removes the search field.
		empty.setVisibility(View.GONE);
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);
		autoTextView.setVisibility(View.GONE);
	}
	
	@Override
	protected void initData() {
		userInfo = FileUtils.getUserInfo();
		title.setText(R.string.user_photo_title);
		userId = getIntent().getStringExtra("userId");
		photoAdapter = new PhotoAdapter(getContext());
		refreshGridView.setAdapter(photoAdapter);
		// On the first load pictures is still null, so the task creates it and requests from
		// offset 0.
		new GetPhotoTask(getContext()).execute();
	}
	
	@Override
	protected void setEvent() {
		back.setOnClickListener(this);
		refreshGridView.setOnItemClickListener(this);
		refreshGridView.setOnRefreshListener(refreshGridListener);
		refreshGridView.getRefreshableView().setOnItemLongClickListener(this);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}
	
	PullToRefreshBase.OnRefreshListener<GridView> refreshGridListener = new PullToRefreshBase.OnRefreshListener<GridView>() {
		@Override
		public void onRefresh(
				PullToRefreshBase<GridView> refreshView) {
			new GetPhotoTask(getContext()).execute();
		}
	};

	class GetPhotoTask extends AsyncLoader<String, String, List<PictureInfo>> {
		
		public GetPhotoTask(Context context) {
			super(context);
		}

		@Override
		protected List<PictureInfo> doInBackground(
				String... params) {
			Map<String, String> paramsmap = new HashMap<String, String>();
			paramsmap.put("m", "member");
			paramsmap.put("c", "api");
			paramsmap.put("a", "member_photo_lists");
			paramsmap.put("memberid", userId);
			// The list is created here on the background thread; onPostExecute depends on it being
			// non-null.
			if(pictures ==null){
				pictures = new ArrayList<PictureInfo>();
			}
			// Paging offset. With 10 photos loaded and LIMIT 10, the next request asks for
			// start=10, limit=10.
			paramsmap.put("start", pictures.size()+"");
			paramsmap.put("limit", Constants.LIMIT+"");
			paramsmap.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
			String result = HttpClients.request2String(Constants.HOMEURL,
					paramsmap, null, "get", false);
			return jsonParse.getPictureList(result);
		}

		@Override
		protected void onPostExecute(List<PictureInfo> result) {
			super.onPostExecute(result);
			refreshGridView.onRefreshComplete();
			// New photos are appended to the shared list. An empty or null page shows no_data only
			// when photos are already loaded, so a first load with nothing shows the empty view
			// instead.
			if(result!=null&&result.size()>0){
				pictures.addAll(result);
				photoAdapter.setValues(pictures);
				photoAdapter.notifyDataSetChanged();
			}else if(pictures.size()>0){
				CommontUtils.showToast(getContext(), R.string.no_data);
			}
			if(pictures.size()==0){
				empty.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), PhotoBlackActivity.class);
		// fromType 1 is sent only for the member's own album, which makes PhotoBlackActivity show
		// its head-image button.
		if(userId.equals(userInfo.getMemberid())){
			intent.putExtra("fromType", 1);
		}
		// The cast holds because GetPhotoTask always creates pictures as an ArrayList.
		intent.putParcelableArrayListExtra("image", (ArrayList<? extends Parcelable>) pictures);
		intent.putExtra("index", position);
		// uri is also passed, so the viewer has a head-image target before any page change.
		intent.putExtra("uri", pictures.get(position).getCover());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_serarc_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Deletion is offered only on the logged-in member's own album.
		if(userId.equals(userInfo.getMemberid())){
			delInfo = pictures.get(position);
			AlertDialog.Builder builder = CommontUtils.resolveDialogTheme(getContext());
			builder.setTitle("提示");
			builder.setMessage("要从相册删除这个图片吗？");
			builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The task receives delInfo as a parameter, but doInBackground reads the
					// field.
					new DelPhotoTask(getContext()).execute(delInfo);
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
			// Consumed, so no item click opens the viewer over the dialog.
			return true;
		}
		// On someone else's album the press is not consumed and continues to normal click handling.
		return false;
	}
	
	class DelPhotoTask extends AsyncLoader<PictureInfo, String, ResultInfo> {

		public DelPhotoTask(Context context) {
			super(context, "正在删除.....");
		}
		
		@Override
		protected ResultInfo doInBackground(PictureInfo... params) {
			Map<String, String> paramsmap = new HashMap<String, String>();
			paramsmap.put("m", "member");
			paramsmap.put("c", "api");
			paramsmap.put("a", "member_photo_delete");
			// The id comes from the delInfo field, the photo chosen by the last long press.
			paramsmap.put("id", delInfo.getId());
			paramsmap.put("_secdata",
					XXTEA.encrypt64(CommontUtils.getSign()));
			String result = HttpClients.request2String(Constants.HOMEURL,
					paramsmap, null, "get", false);
			return jsonParse.getResult(result);
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			if(result!=null){
				CommontUtils.showToast(getContext(), result.getMsg());
				if(result.getCode()==200){
					// Removal uses PictureInfo equality on the shared list, and the adapter is
					// then given the same list again.
					pictures.remove(delInfo);
					photoAdapter.setValues(pictures);
					photoAdapter.notifyDataSetChanged();
				}
			}else{
				CommontUtils.showToast(getContext(), "操作异常");
			}
			// After the last photo is deleted the empty view appears.
			if(pictures.size() == 0){
				empty.setVisibility(View.VISIBLE);
			}
		}
	}
}
