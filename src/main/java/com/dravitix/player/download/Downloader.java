/*
 * Downloads one URL into a local file over HTTP. The file is split into byte ranges that separate
 * threads fetch, and Dao stores each range's progress so a later run can resume. Callers first
 * call getDownloaderInfors off the main thread, which either probes the size and saves a new range
 * plan or reloads the saved one. They then call download, which starts one MyThread per range. The
 * threads share the state flag that pause sets and the running counter that lets the last finisher
 * report success, through an optional DownLoaderCallBack and optional Handler messages 5 (size), 6
 * (progress), 7 (done) and 8 (failure).
 */
package com.dravitix.player.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dravitix.player.database.SqliteManager;
import com.dravitix.player.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Downloader {
	/**
	 * Connect timeout in milliseconds, applied to both the size probe and every range request.
	 */
	public static int TIMEOUT = 30 * 1000;
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	
	/**
	 * download sets DOWNLOADING and pause sets PAUSE; worker threads read it after each written
	 * buffer to decide whether to stop.
	 */
	private int state = INIT;
	/**
	 * Returned unchanged in downSuccess so the caller can tell which item finished.
	 */
	private int downIndex=0;
	/**
	 * SqliteManager stores the finished file's local path under this key; the URL-only
	 * constructors set it to the URL, the key-taking ones to the given key.
	 */
	private String key="";
	
	private Context context;
	private DownLoaderCallBack back;

	public static interface DownLoaderCallBack {
		void downStart();
		void downSuccess(int index,String path);
		void downFail();
	}
	private Handler mHandler;
	public DownloadInfo.DownType downType;

	/** 线程数 */
	private int threadcount = 1;
	/** 下载路径 */
	private String urlstr;
	/** 保存路径 */
	private String localfile;
	/** 文件大小 */
	private int fileSize;

	/** 存放各线程的下载信息 */
	private List<DownloadInfo> infos;
	/** 还没下完的线程数 */
	private int running;


	/**
	 * @param urlstr
	 *            下载路径
	 * @param threadcount
	 *            线程数
	 * @param context
	 *            上下文环境
	 */
	public Downloader(String urlstr, int threadcount, Context context) {
		this.urlstr = urlstr;
		key=urlstr;
		this.threadcount = threadcount;
		this.context = context;
		this.localfile =  FileUtils.getVideoPath()+urlstr.split("/")[urlstr.split("/").length-1];
	}
	public Downloader(Context context) {
		this.context = context;
	}
	
	public Downloader(String urlstr, int threadcount, Context context,
			Handler handler) {
		this.urlstr = urlstr;
		key=urlstr;
		this.threadcount = threadcount;
		mHandler = handler;
		this.context = context;
		this.localfile =  FileUtils.getVideoPath()+urlstr.split("/")[urlstr.split("/").length-1];
	}
	
	public Downloader(String pathStr,Context context) {
		this.urlstr = pathStr;
		this.context = context;
		this.localfile =  FileUtils.getVideoPath()+urlstr.split("/")[urlstr.split("/").length-1];
	}

	public Downloader(String urlstr, Context context, Handler handler) {
		this.urlstr = urlstr;
		key=urlstr;
		mHandler = handler;
		this.context = context;
		this.threadcount = 1;
		// For APK URLs this constructor saves to the APK directory and deletes any existing file
		// and its stored range records, so the download restarts from byte zero.
		if(urlstr.endsWith(".apk")){
			this.localfile = FileUtils.getAPKPath() + urlstr.split("/")[urlstr.split("/").length - 1];
			if(FileUtils.check(localfile)){
				FileUtils.delFile(localfile);
			}
			Dao.getInstance(context).delete(key);
		}else{
			this.localfile = FileUtils.getVideoPath()
					+ urlstr.split("/")[urlstr.split("/").length - 1];
		}
	}

	/**
	 * @param pathStr
	 *            键
	 * @param pUrlStr
	 *            地址
	 * @param context
	 *            上下文环境
	 */
	public Downloader(String pathStr,String pUrlStr, Context context,DownLoaderCallBack down) {
		key=pathStr;
		this.urlstr = pUrlStr;
		this.context = context;
		this.back=down;
		this.localfile =  FileUtils.getVideoPath()+urlstr.split("/")[urlstr.split("/").length-1];
	}
	/**
	 * The key also serves as the download URL, and the local path is supplied directly instead of
	 * being derived from the URL.
	 */
	public Downloader(String pathStr,String pLocalFile, Context context,DownLoaderCallBack down,int index) {
		this.key=pathStr;
		this.urlstr = pathStr;
		this.context = context;
		this.localfile =pLocalFile;
		this.back=down;
		this.downIndex=index;
	}
	
	public void setDownType(DownloadInfo.DownType pDown){
		this.downType=pDown;
	}
	public void setHandler(Handler pHandler) {
		mHandler = pHandler;
	}
	public void setDownLoaderCallBack(DownLoaderCallBack back) {
		this.back = back;
	}

	public void setThreadcount(int threadcount) {
		this.threadcount = threadcount;
	}

	public void setUrlStr(String urlstr) {
		this.urlstr = urlstr;
		this.key=urlstr;
	}
	public boolean isdownloading(){
		return state == DOWNLOADING;
	}

	/**
	 * init下载
	 * 
	 * @return 返回下载信息
	 */
	public LoadInfo getDownloaderInfors() {
		// When isFirst (the Dao's isHasInfors answer) is true, the size is probed and a new plan
		// is built; otherwise the saved ranges are reloaded.
		if (isFirst(urlstr)) {
			if (!init()) {
				if(back!=null){
					back.downFail();
				}
				if(mHandler!=null){
					mHandler.sendEmptyMessage(8);
				}
				return null;
			}
			// Each range gets fileSize / threadcount bytes and the last one also takes the
			// remainder, e.g. 1000 bytes over 3 threads gives 0-332, 333-665 and 666-999.
			int range = fileSize / threadcount;
			infos = new ArrayList<DownloadInfo>();
			for (int i = 0; i < threadcount - 1; i++) {
				DownloadInfo info = new DownloadInfo(i, i * range, (i + 1)
						* range - 1, 0, urlstr);
				infos.add(info);
			}
			DownloadInfo info = new DownloadInfo(threadcount - 1,
					(threadcount - 1) * range, fileSize - 1, 0, urlstr);
			infos.add(info);
			// 保存infos中的数据到数据库

			Dao.getInstance(context).saveInfos(infos);

			// 创建一个LoadInfo对象记载下载相关的信息
			LoadInfo loadInfo = new LoadInfo(fileSize, 0, urlstr);
			if(mHandler!=null){
				Message message = Message.obtain();
				message.what = 5;
				message.arg1 = fileSize;
				mHandler.sendMessage(message);
			}
			return loadInfo;
		} else {
			// Totals come from the saved ranges, e.g. ranges 0-499 with 200 done and 500-999 with
			// 100 done give size 1000 and 300 completed.
			infos = Dao.getInstance(context).getInfos(urlstr);
			int size = 0;
			int compeleteSize = 0;
			for (DownloadInfo info : infos) {
				compeleteSize += info.getCompeleteSize();
				size += info.getEndPos() - info.getStartPos() + 1;
			}
			return new LoadInfo(size, compeleteSize, urlstr);
		}

	}

	/**
	 * 初始化
	 */
	private boolean init() {
		try {

			URL url = new URL(urlstr);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setRequestMethod("GET");
			// getContentLength returns -1 when the server sends no length; this value sizes the
			// ranges and preallocates the file.
			fileSize = connection.getContentLength();
			File folder = new File(FileUtils.getVideoPath());

			if (!folder.exists()) {
				folder.mkdirs();
			}
			File file = new File(localfile);
			// Any older file is replaced by a new one preallocated to fileSize, so each range
			// thread can write at its own offset.
			if(file.exists()){
				file.delete();
			}
			file.createNewFile();
			// 本地访问文件
			RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
			accessFile.setLength(fileSize);
			accessFile.close();
			connection.disconnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 判断是否是第一次下载
	 * 
	 * @param urlstr
	 *            下载路径
	 */
	private boolean isFirst(String urlstr) {
		return Dao.getInstance(context).isHasInfors(urlstr);
	}

	/**
	 * 利用线程开始下载数据
	 */
	public void download() {
		// Does nothing until getDownloaderInfors has filled infos, or while already downloading,
		// so a second call cannot start duplicate threads.
		if (infos != null&&state!=DOWNLOADING) {
			state = DOWNLOADING;
			// Set before any thread starts so the synchronized countdown in MyThread begins from
			// the full count.
			running = infos.size();
			for (DownloadInfo info : infos) {
				MyThread myThread = new MyThread(info.getThreadId(),
						info.getStartPos(), info.getEndPos(),
						info.getCompeleteSize(), info.getUrl());
				myThread.start();
			}
		}
	}
	/**
	 * 在下载中删除数据
	 * 
	 * @param urlstr
	 */
	public void delete(String urlstr) {
		Dao.getInstance(context).delete(urlstr);
	}

	/**
	 * 在下载中暂停下载
	 */
	public void pause() {
		// Threads see this only after their current buffer write; a paused thread returns without
		// decrementing running or reporting anything.
		state = PAUSE;
	}

	/**
	 * 初始化状态
	 */
	public void reset() {
		state = INIT;
	}

	/**
	 * 利用线程下载数据
	 */
	public class MyThread extends Thread {
		private int threadId;
		private int startPos;
		private int endPos;
		private int compeleteSize;
		private String urlstr;

		/**
		 * 构建
		 * 
		 * @param threadId
		 *            下载线程ID
		 * @param startPos
		 *            下载位置
		 * @param endPos
		 *            结束位置
		 * @param compeleteSize
		 *            完成度大小
		 * @param urlstr
		 *            下载地址
		 */
		public MyThread(int threadId, int startPos, int endPos,
				int compeleteSize, String urlstr) {
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
			this.urlstr = urlstr;
		}

		/**
		 * Requests bytes startPos+compeleteSize through endPos with an HTTP Range header and
		 * writes them at the same file offset. It saves progress after every 4 KB buffer, and the
		 * last thread to finish does the completion reporting.
		 */
		@Override
		public void run() {
			HttpURLConnection connection = null;
			RandomAccessFile accessFile = null;
			InputStream is = null;
			try {
				if(back!=null){
					back.downStart();
				}
				URL url = new URL(urlstr);
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setConnectTimeout(TIMEOUT);
				connection.setRequestMethod("GET");
				// 设置获取实体数据的范围
				connection.setRequestProperty("Range", "bytes="
						+ (startPos + compeleteSize) + "-" + endPos);
				File folder = new File(FileUtils.getVideoPath());
				if(localfile.endsWith(".apk")){
					folder=new File(FileUtils.getAPKPath());
				}
				if (!folder.exists()) {
					folder.mkdirs();
				} else {
					if (!folder.isDirectory()) {
						folder.mkdirs();
					}
				}
				File file = new File(localfile);
				// If the file is missing, this range's stored progress is reset to 0 and the Range
				// header is rewritten to fetch from startPos again.
				if(!file.exists()){
					file.createNewFile();
					Dao.getInstance(context).updataInfos(threadId, 0, urlstr);
					compeleteSize = 0;
					connection.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
				}
				
				accessFile = new RandomAccessFile(localfile,
						"rwd");
				// The seek must match the requested Range start so bytes land at the right offset,
				// e.g. startPos 333 with 100 done resumes writing at 433.
				accessFile.seek(startPos + compeleteSize);
				is = connection.getInputStream();
				byte[] buffer = new byte[1024 << 2];
				int length = -1;
				while ((length = is.read(buffer)) != -1) {
					accessFile.write(buffer, 0, length);
					compeleteSize += length;
					// 更新数据库中的下载信息
					Dao.getInstance(context).updataInfos(threadId, compeleteSize,
							urlstr);
					// Message 6 carries only this range's own completed count, not the whole
					// file's.
					if (mHandler != null) {
						Message message = Message.obtain();
						message.what = 6;
						message.arg1 = compeleteSize;
						mHandler.sendMessage(message);
					}
					if (state == PAUSE) {
						return;
					}
				}
				// Decrementing under the Downloader lock means exactly one thread sees running
				// reach zero and runs the completion steps below.
				synchronized (Downloader.this) {
					if (--running > 0) {
						return;
					}
				}
				SqliteManager.getSqliteManager().saveLocalPath(key, localfile);
				
				if(back!=null){
					back.downSuccess(downIndex,localfile);
				}
				if(mHandler!=null){
					// Message 7 carries the finished File and is sent one second after the
					// callback.
					Thread.sleep(1000);
					Message message = Message.obtain();
					message.what = 7;
					message.obj=file;
					mHandler.sendMessage(message);
				}

			} catch (Exception e) {
				// A failure reports downFail and message 8 from this thread only; the other range
				// threads keep running.
				e.printStackTrace();
				if(back!=null){
					back.downFail();
				}
				if(mHandler!=null){
					Message message = Message.obtain();
					message.what = 8;
					mHandler.sendMessage(message);
				}
			} finally {
				// Closing in finally releases the stream, file and connection whether the thread
				// paused, failed or finished.
				try {
					if (is != null) {
						is.close();
					}
					if (accessFile != null) {
						accessFile.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}
}
