/*
 * Uploads the text of one crash log file to the server as an AddLog request, and on success
 * appends that text to allLog.log in the same folder and deletes the file. handleLog returns
 * without sending in the test environment, when there is no network, or when the file is missing
 * or empty. readFile loads the whole file as a UTF-8 string and is used both to build the request
 * and to write the copy. The error callback is empty, so after a failed upload the file is left in
 * place.
 */
package com.ft.lhb.often.crash.http;

import android.content.Context;
import android.text.TextUtils;

import com.ft.lhb.MyApplication;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.often.Config;
import com.ft.lhb.often.Urls;
import com.ft.lhb.often.crash.CrashListanerImpl;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.LogUtils;
import com.ft.lhb.utils.NetWorkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * 作用：通过网络传输日志
 */
public class CrashHttpReporter extends CrashListanerImpl {

    /**
     * 传输日志，上传成功后追加到allLog.log并删除原日志文件
     *
     * @param logFile 日志文件
     */
    @Override
    protected void handleLog(final File logFile) {
        if (Urls.isTestEnvironment())
            return;
        if (!NetWorkUtil.isNetworkConnected(MyApplication.getInstance())) {
            LogUtils.log("CrashHttpReporter", "network is not connected");
            return;
        }
        if (!logFile.exists()) {
            LogUtils.log("CrashHttpReporter", "url is null or file is not exists");
            return;
        }
        Map<String, String> params = ParamsHelper.getInstance().createParams("Log", "AddLog");
        params.put("key", CalculateUtils.md5("YOUR_LOG_KEY"));
        try {
            // An empty file ends the call here with nothing sent. If readFile throws, the
            // exception is caught below, Content is never set, and the request is still sent.
            if (TextUtils.isEmpty(readFile(logFile)))
                return;
            params.put("Content", readFile(logFile));
        } catch (IOException e) {
            e.printStackTrace();
        }

        params.put("c", "Log");
        params.put("a", "AddLog");
        params.put("PhoneOS", "0");
        params.put("Version", Config.versionName);
        // getUserInfo() must not return null here, or the call throws before any request is sent.
        params.put("UserID", MyApplication.getInstance().getUserInfo().getUserId());
        HttpUtils.getInstance().postToServer(MyApplication.getInstance(), params, new CallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                FileWriter fileWriter = null;
                try {
                    File parentFile = logFile.getParentFile();
                    File mFile = new File(parentFile, "allLog.log");
                    // If allLog.log cannot be created, the return skips the delete below, so the
                    // log file is kept.
                    if (!mFile.exists())
                        try {
                            mFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                    try {
                        // The second argument opens the file in append mode, so each successful
                        // upload adds to the text already in allLog.log.
                        fileWriter = new FileWriter(mFile, true);
                        // The file is read again at this point, so it holds what is on disk when
                        // the server answers.
                        fileWriter.write(readFile(logFile));
                        fileWriter.flush();
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fileWriter != null)
                            try {
                                fileWriter.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                    }
                } catch (Exception e) {
                }
                // This runs after the append whether or not the write succeeded, because write
                // errors are caught above. Only a failed createNewFile skips it.
                logFile.delete();
            }

            // Upload errors are ignored: nothing is shown to the user, and the log file is not
            // touched.
            @Override
            protected void showError(Context c, int errorCode, String msg,
                                     boolean isShow) {
            }

        });

    }

    /**
     * 读取文件内容
     *
     * @param logFile 日志文件
     * @return 文件内容
     */
    private String readFile(File logFile) throws IOException {
        // The buffer is sized from available() and filled by a single read, and the bytes are then
        // decoded as UTF-8.
        FileInputStream fins = new FileInputStream(logFile);
        byte[] buffer = new byte[fins.available()];
        fins.read(buffer);
        String content = EncodingUtils.getString(buffer, "UTF-8");
        fins.close();
        return content;
    }

}
