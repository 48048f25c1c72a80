/*
 * Fetches the remote file list and queues each entry whose local copy is missing or whose MD5
 * differs. It then downloads the queued files one after another on this thread. Before each
 * download it stores the index, count and path on the service for the download listener.
 * onComplete fires after the last download, or after any failure, which is first sent as a
 * message.
 */
package com.fennorix.engine.xco.update;

import com.fennorix.platform.io.FileUtil;
import com.fennorix.util.digest.Md5Util;
import com.fennorix.util.http.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检查更新任务类
 */
final class UpdateCheckTask implements Runnable
{
    final NetworkService owner;

    UpdateCheckTask(NetworkService owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        try {
            // 先请求跳转服务器得到真实地址，再取得更新列表
            String json = HttpUtil.get(HttpUtil.get(owner.updateUrl).toString()).toString();
            // A reply with no '#' makes array[1] throw, and the catch below reports it.
            String []array = json.split("#");

            String base = array[0];
            JSONObject object = new JSONObject(array[1]);
            JSONArray fileList = object.getJSONArray("Array");
            List list = new ArrayList();
            for (int i=0; i<fileList.length(); i++) {
                object = fileList.getJSONObject(i);
                String md5 = object.getString("md5");
                String filePath = object.getString("file");
                // Null paths, and paths with any ".." segment, are skipped.
                if (!isWithinBase(filePath)) {
                    continue;
                }
                // 远端文件md5与本地md5不一致的，认为本地无此文件，需进行下载
                byte []data = FileUtil.readFile(filePath);
                // A missing local file is queued. Otherwise the hashes are compared as text with
                // equals, so any difference, including letter case, queues the file.
                if (data == null) {
                    list.add(filePath);
                } else {
                    String local = Md5Util.md5(data);
                    if (!local.equals(md5)) {
                        list.add(filePath);
                    }
                }
            }

            owner.fileCount = list.size();
            // Downloads run in order; an exception stops the remaining files and goes to the
            // catch.
            for (int i=0; i<owner.fileCount; i++) {
                owner.currentIndex = i;
                owner.currentFile = (String)list.get(i);
                File file = FileUtil.getFile(owner.currentFile);
                HttpUtil.download(base+owner.currentFile, file, owner.progressListener);
            }

            if (owner.listener != null) {
                owner.listener.onComplete();
            }

            list.clear();
            // Cleared only after onComplete, so the listener can still read the last file name
            // during that call.
            owner.currentFile = null;
        } catch (Exception e) {
            e.printStackTrace();
            if (owner.listener != null) {
                owner.listener.onMessage(e.toString());
                owner.listener.onComplete();
            }
        }
    }

    /**
     * Converts backslashes to slashes, then rejects any segment that is exactly "..". For example,
     * "res\..\a" gives false, while "res/a..b" gives true.
     */
    private static boolean isWithinBase(String path)
    {
        if (path == null) {
            return false;
        }
        String[] parts = path.replace('\\', '/').split("/");
        for (int i=0; i<parts.length; i++) {
            if (parts[i].equals("..")) {
                return false;
            }
        }
        return true;
    }
}
