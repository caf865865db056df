/*
 * Runs a background download service that polls the database every 5 seconds for the current
 * user's pending download and saves it to local storage. A direct ".mp4" or "flv" address gets one
 * DownThread. Any other address is first resolved by GetM3U8FileTask into a local playlist path,
 * and each non-comment playlist line then gets its own DownThread. The threads run one at a time
 * and report to myHandler with codes 5, 7, 8 and 21. The handler starts the next thread, saves the
 * model through SqliteInterface and broadcasts progress, finish or failure. The fields
 * downloadInfos, localPath, savePath, netPaths, count and threads hold the state of the single
 * active job; finish and failure clear localPath and threads, and clearDown also nulls
 * downloadInfos.
 */
package com.dravitix.player.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dravitix.player.database.SqliteInterface;
import com.dravitix.player.database.SqliteManager;
import com.dravitix.player.model.DownModel;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileReaderUtils;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.NetStateUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 离线服务
 */
public class OfflineService extends Service {
    /**
     * Runs getDownRun on the thread that creates the service; getDownRun posts itself again each
     * time, which keeps the polling going.
     */
    private Handler mHandler = new Handler();
    /**
     * Poll interval in milliseconds (5 s) between getDownRun runs.
     */
    private long time = 5 * 1000;
    /**
     * Path of the current job's local playlist; it is empty when no job is loaded, and it is
     * cleared on finish, failure and clearDown.
     */
    private String localPath = "";
    /**
     * Folder for the current job's files, set by getDownMp4 or getDownLoadPath before any thread
     * starts; DownThread and the size reports read it.
     */
    private String savePath;
    private SqliteInterface sqlite;
    /**
     * True while a DownThread rewrites the playlist file; onDestroy waits when it is set.
     */
    private boolean isSave = false; // 是否正在保存
    /**
     * One thread per file of the current job, in playlist order; only the thread at index
     * threadFinishedCount is started.
     */
    private List<DownThread> threads = new ArrayList<DownThread>(); // 线程
    private Lock lock = new ReentrantLock();
    /**
     * The pending download read by the last poll; myHandler ignores messages while it is null, and
     * downLoadFinish and downLoadError compare reported models against it.
     */
    private DownModel downloadInfos;
    /**
     * Number of segment downloads counted as done; it is also the index of the next thread to
     * start.
     */
    private int threadFinishedCount;
    private int errorCount = 0;
    /**
     * For a playlist, the number of segment lines plus one; used as the total in progress and
     * finish reports.
     */
    private int count;
    private static OfflineService service;
    /**
     * Lines of the current playlist; a finished segment thread replaces its own line with the
     * local file path, and the whole list is then written back to the playlist file.
     */
    private ArrayList<String> netPaths;

    /**
     * Returns the running instance, or null before onCreate has run.
     */
    public static OfflineService getService() {
        synchronized (OfflineService.class) {
            return service;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
        sqlite = SqliteManager.getSqliteManager();
        // 定时获取需要下载的文件
        mHandler.postDelayed(getDownRun, time);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Polling step: it reads the pending download for the current user and either starts it or
     * prepares it. It then always schedules itself again after time ms, so it keeps running until
     * onDestroy removes it.
     */
    private Runnable getDownRun = new Runnable() {
        @Override
        public void run() {

            //获取需要下载的文件
            UserInfo us = FileUtils.getUserInfo();
            downloadInfos = sqlite.getDownNeedInfo(us.getMemberid());
            if (downloadInfos != null) {
                Log.d("test", "----localPath " + localPath);
                // A non-empty local path means the playlist or media file location is already
                // known.
                if (!TextUtils.isEmpty(downloadInfos.getLoaclPath())) {
                    // A new job is built only when no threads are queued, so later polls do not
                    // restart a job in progress.
                    if (threads == null || threads.size() == 0) {
                        localPath = downloadInfos.getLoaclPath();
                        // If the recorded local file no longer exists, the row is deleted; the job
                        // is still built below from the in-memory model.
                        if (!FileUtils.fileExists(localPath)) {
                            sqlite.delDownInfo(downloadInfos);
                        }
                        String path = downloadInfos.getPath();
                        // Paths ending in ".mp4" or "flv" are downloaded as one file; anything
                        // else is treated as a playlist.
                        if (path.endsWith(".mp4") || path.endsWith("flv")) {
                            getDownMp4(downloadInfos);
                        } else {
                            getDownLoadPath(downloadInfos);
                        }
                    }
                } else {
                    String path = downloadInfos.getPath();
                    if (path.endsWith(".mp4") || path.endsWith("flv")) {
                        getDownMp4(downloadInfos);
                    } else {
                        // A playlist with no local path yet: the task resolves one and saves it on
                        // the model, so a later poll takes the branch above.
                        new GetM3U8FileTask().execute();
                    }
                }
            }
            mHandler.postDelayed(getDownRun, time);
        }

    };

    /**
     * 获取M3U8名字
     */
    class GetM3U8FileTask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Reads the shared downloadInfos field when it runs, so it acts on whatever download the
         * latest poll loaded.
         */
        @Override
        protected String doInBackground(String... params) {
            String vlcUrl = "";
            if (downloadInfos != null) {
                // The title, the episode number as text and the remote path are passed to
                // HttpClients; the returned address becomes the new local path.
                vlcUrl = HttpClients.getDataSource(downloadInfos.getTitle(),
                        String.valueOf(downloadInfos.getNumber()), downloadInfos.getPath());
            }
            return vlcUrl;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty result leaves the model unchanged, so the next poll tries again.
            if (!TextUtils.isEmpty(result)) {
                if (downloadInfos != null) {
                    downloadInfos.setLoaclPath(result);
                    sqlite.saveDownInfo(downloadInfos);
                }
            }
        }
    }

    /**
     * mp4
     *
     * @param downModel
     */
    private void getDownMp4(DownModel downModel) {
        // Folder and file names come from the last path segment. For example, "a/b/movie.mp4"
        // gives the folder offline path + "movie/" with the file "movie.mp4" inside it.
        String groupName = downModel.getPath();
        String[] paths = groupName.split("/");
        groupName = paths[paths.length - 1];
        groupName = groupName.replace(".mp4", "");
        groupName = groupName.replace(".flv", "");
        savePath = FileUtils.getOfflinePath() + groupName + "/";
        FileUtils.createFolder(savePath);
        String offlinePath = savePath + paths[paths.length - 1];
        // The file location is saved before the download starts, because DownThread writes to
        // downInfo.getLoaclPath().
        downModel.setLoaclPath(offlinePath);
        sqlite.saveDownInfo(downModel);
        // A single thread whose URL is the media path itself; lineIndex 0 is not used for media
        // files.
        threads.add(new DownThread(downModel, downModel.getPath(), 0, myHandler));

        // Code 5 makes myHandler start the thread at index threadFinishedCount, here the only
        // thread.
        threadFinishedCount = 0;
        Message msg = Message.obtain();
        msg.obj = downModel;
        msg.what = 5;
        myHandler.sendMessage(msg);
    }

    /**
     * m3u8
     *
     * @param download
     */
    private void getDownLoadPath(DownModel download) {
        Log.i("test", "--download " + download.toString());
        // savePath becomes localPath with the file name removed; for example,
        // ".../movie/index.m3u8" gives ".../movie/".
        String[] paths = localPath.split("/");
        String groupName = paths[paths.length - 1];
        savePath = localPath.replace(groupName, "");
        netPaths = FileReaderUtils.getM3U8Path(localPath);
        boolean sign = false; // 是否有需要下载的文件
        //如果有需要下载的文件
        if (netPaths != null) {
            int lineIndex = 0;
            // Example: the lines "#EXTM3U", "#EXTINF:10,", "seg0.ts", "#EXTINF:10,", "seg1.ts"
            // create threads at lineIndex 2 and 4, and count becomes 2, then 3 after the increment
            // below.
            count = 0;
            // `lineIndex` counts every playlist line, including lines starting with "#". A thread can
            // therefore later replace exactly its own line in netPaths with the local file path.
            for (String path : netPaths) {
                // 判断这行是否是以#开头
                if (!path.startsWith("#")) {
                    sign = true;
                    threads.add(new DownThread(download, path, lineIndex, myHandler));
                    count++;
                }
                lineIndex++;
            }
            count += 1;
            // A playlist with no download lines finishes at once: the model is marked finished
            // with the folder size, saved and broadcast.
            if (sign == false) {
                Intent intent = new Intent();
                intent.setAction(Constants.OFFLINEFINISH);
                intent.putExtra("download", download);
                download.setType(DownModel.DOWNFINISHED);
                download.setSize(FileUtils.getFolderSize(new File(savePath)));
                sqlite.saveDownInfo(download);
                sendBroadcast(intent);
            } else {
                //开始下载
                threadFinishedCount = 0;
                // Code 5 starts the first segment thread; each of the others starts only after the
                // one before it reports success.
                Message msg = Message.obtain();
                msg.obj = download;
                msg.what = 5;
                myHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 处理下载线程的消息
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        // Runs on the thread that created the service, so reports from the DownThreads are handled
        // one at a time. Messages without a model, or arriving after clearDown has nulled
        // downloadInfos, are dropped.
        public void handleMessage(android.os.Message msg) {
            DownModel downinfo = (DownModel) msg.obj;
            if (downinfo != null && downloadInfos != null) {
                switch (msg.what) {
                    // Progress; only media-file threads send it, at most once every 5 s.
                    case 21: // 下载中
                        downLoading(downinfo);
                        break;
                    case 5: // 开始下载
                        Log.i("test", "----DOWNSTART threadStart " + threadFinishedCount);
                        lock.lock();
                        downStart(downinfo);
                        lock.unlock();
                        break;
                    case 8: // 下载失败
                        Log.i("test", "----DOWNFAILURE errorCount " + errorCount);
                        lock.lock();
                        downLoadError(downinfo);
                        lock.unlock();
                        break;
                    case 7: // 下载成功
                        Log.i("test", "----DOWNSUCCESS threadFinishedCount " + threadFinishedCount + " size=" + threads.size());
                        // A success resets errorCount before the next thread is started.
                        errorCount = 0;
                        lock.lock();
                        downSuccessM3(downinfo);
                        lock.unlock();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 下载线程
     */
    class DownThread extends Thread {
        private DownModel downInfo;
        private String urlstr;
        /**
         * Index in netPaths of the playlist line this thread downloads.
         */
        private int lineIndex;
        /**
         * True while run() executes; downStart calls start() only when it is false.
         */
        private boolean isStarted = false;
        /**
         * Every finally block clears it, so the loop body runs once per thread.
         */
        private boolean run = true;
        /**
         * Time of the last progress message, separate from the service's poll interval; because it
         * starts at 0, the first chunk always sends one.
         */
        long time = 0;
        /**
         * Bytes written so far for this file.
         */
        int compeleteSize;
        private Handler myHandler;

        public DownThread(DownModel downInfo, String urlstr, int lineIndex, Handler handler) {
            this.downInfo = downInfo;
            this.urlstr = urlstr;
            this.lineIndex = lineIndex;
            this.myHandler = handler;
        }

        /**
         * Downloads one URL to disk, then sends either code 7 (success) or code 8 (failure) to
         * myHandler; media files also send code 21 progress messages along the way.
         */
        @Override
        public void run() {
            super.run();
            while (run) {
                isStarted = true;
                // Recreates the save folder if it was removed.
                File saveLocalFolder = new File(savePath);
                if (!saveLocalFolder.exists()) {
                    saveLocalFolder.mkdirs();
                }
                try {
                    if (downInfo != null) {
                        // A line that already starts with the offline path points to a local file,
                        // such as the paths this thread writes back into the playlist, so it
                        // counts as success without a request.
                        if (!urlstr.startsWith(FileUtils.getOfflinePath())) {
                            URL url = new URL(urlstr);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            // Connection timeout of 30 s.
                            conn.setConnectTimeout(30000);
                            conn.setRequestMethod("GET");
                            InputStream inputStream = conn.getInputStream();
                            String m3u8Path = downInfo.getLoaclPath();
                            File saveFile;
                            // A media URL overwrites the model's local file from scratch.
                            if (urlstr.endsWith("mp4") || urlstr.endsWith("flv")) { // mp4
                                saveFile = new File(m3u8Path);
                                if (saveFile.exists()) {
                                    saveFile.delete();
                                }
                            } else { // m3u8
                                // Each segment is named after the number of entries already in the
                                // save folder; for example, a folder holding three entries gives
                                // "3.ts".
                                saveFile = new File(savePath + "/" + saveLocalFolder.list().length + ".ts");
                            }
                            if (!saveFile.exists()) {
                                saveFile.createNewFile();
                            }
                            // In "rwd" mode, content writes go to the device synchronously.
                            RandomAccessFile fos = new RandomAccessFile(saveFile.getAbsoluteFile(), "rwd");
                            int totleSize = 0;
                            try {
                                totleSize = conn.getContentLength();
                                // The file is pre-sized to the reported content length, when the
                                // server gives one, and then written from offset 0.
                                if (totleSize >= 0) {
                                    fos.setLength(totleSize);
                                }
                                fos.seek(0);
                                byte[] buffer = new byte[1024 * 4];
                                int size = 0;
                                while ((size = inputStream.read(buffer)) != -1) {
                                    compeleteSize += size;
                                    fos.write(buffer, 0, size);
                                    // The branch depends on the model's local path; for a playlist
                                    // job that path is the playlist file, so only media downloads
                                    // send progress.
                                    if (m3u8Path.endsWith("mp4") || m3u8Path.endsWith("flv")) {
                                        // Progress is sent at most once every 5 s. needLoadSize is
                                        // the total minus bytes written; for example, 10,000,000
                                        // total after 4,000,000 written gives 6,000,000.
                                        if (System.currentTimeMillis() - time > 5000) {
                                            Message msg = Message.obtain();
                                            msg.what = 21;
                                            downInfo.setTotleSize(totleSize);
                                            downInfo.setNeedLoadSize(totleSize - compeleteSize);
                                            msg.obj = downInfo;
                                            myHandler.sendMessage(msg);
                                            time = System.currentTimeMillis();
                                        }
                                    }
                                }
                                inputStream.close();
                                fos.close();
                                if (!(m3u8Path.endsWith("mp4") || m3u8Path.endsWith("flv"))) {
                                    // Each thread changes only its own index. The whole list,
                                    // including lines other threads have already replaced, is then
                                    // written over the playlist so it points at the local files.
                                    netPaths.set(lineIndex, saveFile.getAbsolutePath());
                                    // The playlist is rewritten only when FileUtils.check accepts
                                    // its path.
                                    if (FileUtils.check(downInfo.getLoaclPath())) {
                                        BufferedWriter writer = new BufferedWriter(new FileWriter(downInfo.getLoaclPath()));
                                        for (String path : netPaths) {
                                            writer.write(path);
                                            writer.newLine();
                                            // isSave stays true from the first written line until
                                            // the writer is closed; onDestroy checks it.
                                            isSave = true;
                                        }
                                        writer.flush();
                                        writer.close();
                                        isSave = false;
                                    }
                                }
                                // Success; myHandler then starts the next segment or finishes the
                                // job.
                                Message msg = new Message();
                                msg.obj = downInfo;
                                msg.what = 7;
                                myHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message msg = new Message();
                                msg.obj = downInfo;
                                msg.what = 8;
                                myHandler.sendMessage(msg);
                            } finally {
                                // Ending run here stops the loop after a single attempt; the
                                // thread makes no retry of its own.
                                isStarted = false;
                                run = false;
                            }
                        } else {
                            Message msg = new Message();
                            msg.obj = downInfo;
                            msg.what = 7;
                            myHandler.sendMessage(msg);
                            run = false;
                        }
                    } else {
                        Message msg = new Message();
                        msg.obj = downInfo;
                        msg.what = 8;
                        myHandler.sendMessage(msg);
                        run = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = downInfo;
                    msg.what = 8;
                    myHandler.sendMessage(msg);
                } finally {
                    isStarted = false;
                    run = false;
                }
            }
        }

        /**
         * downStart reads this to avoid starting the thread again while it runs.
         */
        public boolean isStarted() {
            return isStarted;
        }
    }

    /**
     * Stops polling and drops the job state; because clearDown nulls downloadInfos, reports from
     * threads still running are ignored. If a playlist rewrite is under way, it blocks for 10 s so
     * the writer can finish before the service is torn down.
     */
    @Override
    public void onDestroy() {
        clearDown();
        mHandler.removeCallbacks(getDownRun);
        if (isSave) {
            // 延迟关闭线程
            try {
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Resets the job state without stopping running threads. Nulling downloadInfos makes myHandler
     * ignore their later messages, and an empty localPath and thread list let the next poll build
     * a new job.
     */
    public void clearDown() {
        localPath = "";
        downloadInfos = null;
        threadFinishedCount = 0;
        if (threads != null) {
            threads.clear();
        }
    }

    /**
     * Reports media progress: the size is the current on-disk length of the local file. The model
     * is saved with wait cleared and broadcast as OFFLINELOADING.
     */
    private void downLoading(DownModel downinfo) {
        Intent intent = new Intent();
        intent.setAction(Constants.OFFLINELOADING);
        String path = downinfo.getLoaclPath();
        File filePath = new File(path);
        long mSize = filePath.length();
        downinfo.setSize(mSize);
        intent.putExtra("download", downinfo);
        downinfo.setWait(false);
        sqlite.saveDownInfo(downinfo);
        sendBroadcast(intent);
    }

    /**
     * A media download finishes on its single success. For a playlist, each success increments
     * threadFinishedCount, broadcasts progress and sends code 5 so that downStart starts the next
     * thread or finishes. Example with two segments (count 3): the first success makes
     * threadFinishedCount 1 and needLoadSize 2, and code 5 starts thread 1.
     */
    private void downSuccessM3(DownModel downinfo) {
        String path = downinfo.getPath();
        if (path.endsWith("mp4") || path.endsWith("flv")) {
            downLoadFinish(downinfo);
        } else {
            if (threads.size() == threadFinishedCount) {
                downLoadFinish(downinfo);
            } else if (threads.size() > threadFinishedCount) {
                threadFinishedCount++;
                //发送广播通知UI下载任务状态
                try {
                    Intent intent = new Intent();
                    intent.setAction(Constants.OFFLINELOADING);
                    downinfo.setTotleSize(count);
                    downinfo.setNeedLoadSize(count - threadFinishedCount);
                    downinfo.setSize(FileUtils.getFolderSize(new File(savePath)));
                    intent.putExtra("download", downinfo);
                    downinfo.setWait(false);
                    sqlite.saveDownInfo(downinfo);
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.what = 5;
                message.obj = downinfo;
                myHandler.sendMessage(message);
            }
        }
    }

    /**
     * Starts the thread at index threadFinishedCount unless it has already started; once every
     * thread has been counted, the job finishes. Thread.start throws if a thread has already run,
     * and the catch logs that.
     */
    private void downStart(DownModel downinfo) {
        errorCount = 0;
        if (threads.size() == threadFinishedCount) {
            downLoadFinish(downinfo);
        } else if (threads.size() > threadFinishedCount) {
            try {
                //开始下载
                if (!threads.get(threadFinishedCount).isStarted()) {
                    threads.get(threadFinishedCount).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the thread list and localPath, so a later poll rebuilds the job from the database.
     * Only when the reporting model is the current download (same number and movie id, with null
     * ids treated as equal) is it marked failed with an empty local path, saved, and OFFLINEERROR
     * broadcast without extras.
     */
    private void downLoadError(DownModel downinfo) {
        localPath = "";
        if (threads != null) {
            threads.clear();
        }
        if (downinfo.getNumber() == downloadInfos.getNumber()
                && (downinfo.getMovieId() == null ? downloadInfos.getMovieId() == null
                        : downinfo.getMovieId().equals(downloadInfos.getMovieId()))) {
            downinfo.setTotleSize(0);
            downinfo.setNeedLoadSize(0);
            downinfo.setSize(FileUtils.getFolderSize(new File(savePath)));
            downinfo.setLoaclPath("");
            downinfo.setTotleSize(count);
            downinfo.setNeedLoadSize(count - threadFinishedCount);
            downinfo.setType(DownModel.DOWNFAILURE);
            downinfo.setWait(false);
            sqlite.saveDownInfo(downinfo);
            Intent intent = new Intent();
            intent.setAction(Constants.OFFLINEERROR);
            sendBroadcast(intent);
        }
    }

    /**
     * Uses the same match as downLoadError. It marks the model finished, broadcasts OFFLINEFINISH
     * with the model, saves it and empties the thread list, so a later poll can start another
     * download.
     */
    private void downLoadFinish(DownModel downinfo) {
        if (downinfo.getNumber() == downloadInfos.getNumber()
                && (downinfo.getMovieId() == null ? downloadInfos.getMovieId() == null
                        : downinfo.getMovieId().equals(downloadInfos.getMovieId()))) {
            localPath = "";
            Intent intent = new Intent();
            intent.setAction(Constants.OFFLINEFINISH);
            downinfo.setType(DownModel.DOWNFINISHED);
            downinfo.setSize(FileUtils.getFolderSize(new File(savePath)));
            downinfo.setTotleSize(count);
            downinfo.setNeedLoadSize(count - threadFinishedCount);
            downinfo.setWait(false);
            intent.putExtra("download", downinfo);
            sendBroadcast(intent);
            sqlite.saveDownInfo(downinfo);
            threads.clear();
        }
    }

    /**
     * 监听网络变化,切换下载线路
     */
    class NetworkStateReceiver extends BroadcastReceiver {
        /**
         * On a connectivity change to a network type of 2 or above, sends code 5 to myHandler; the
         * message carries no model.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                int type = NetStateUtils.getNetType();
                if (type != Constants.NET_TYPE_NONE) {
                    if (type >= 2) {
                        Message message = Message.obtain();
                        message.what = 5;
                        myHandler.sendMessage(message);
                    }
                }
            }
        }
    }

}
