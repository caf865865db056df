/*
 * Runs a download's setup off the main thread and starts the transfer once that setup is done.
 * doInBackground builds a Downloader from whatever the constructor was given and asks it for the
 * range plan. onPostExecute calls download only when a plan came back, and cancelling the task
 * pauses a running Downloader.
 */
package com.dravitix.player.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

public class DownloadTask extends AsyncTask<String, Integer,LoadInfo> {
	private Context mContext;
	private Handler handler;
	private Downloader downloader;
	private Downloader.DownLoaderCallBack back;
	private int downIndex;

	public Downloader getDownLoader(){
		return downloader;
	}
	public DownloadTask(Context pContext,Downloader.DownLoaderCallBack down) {
		mContext = pContext;
		back = down;
	}
	public DownloadTask(Context pContext,Downloader.DownLoaderCallBack down,int index) {
		mContext = pContext;
		back = down;
		downIndex=index;
	}
	public DownloadTask(Context pContext) {
		mContext = pContext;
	}

	public DownloadTask(Context pContext, Handler pHandler) {
		mContext = pContext;
		handler = pHandler;
	}
	@Override
	protected void onCancelled() {
		if(downloader!=null&&downloader.isdownloading()){
			downloader.pause();
		}
		super.onCancelled();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(LoadInfo result) {
		if(downloader!=null&&downloader.isdownloading()){
			downloader.pause();
		}
		super.onCancelled(result);
	}
	@Override
	protected LoadInfo doInBackground(String... params) {
		if(handler!=null){
			downloader = new Downloader(params[0], mContext,handler);
		}else{
			// A positive index selects the constructor that takes params[0] as both key and URL
			// and params[1] as the local file path; otherwise params[0] is the key and params[1]
			// the URL.
			if(downIndex>0){
				downloader=new Downloader(params[0], params[1], mContext, back, downIndex);
			}else{
				downloader=new Downloader(params[0], params[1], mContext, back);
			}
		}
		// A null result stops onPostExecute from starting threads; on a setup failure
		// getDownloaderInfors has already sent downFail or message 8.
		return downloader.isdownloading()?null:downloader.getDownloaderInfors();
	}

	@Override
	protected void onPostExecute(LoadInfo result) {
		if (result != null) {
			downloader.download();
		}
	}
}
