/*
 * Picks one encrypted log file in the background, decrypts it, deletes it and sends the text
 * through LogSendTask once back on the main thread. readPendingLogs orders the log directory
 * newest first and chooses the newest or the second newest file according to useNewest. readFile
 * joins the file's lines, and decryptLogs splits the "&&"-separated entries that LogWriteTask
 * appends and decrypts each with the last 16 characters of the app key. uploadLog truncates and
 * URL-encodes the text before starting LogSendTask.
 */
package com.tortatix.sdk.core.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tortatix.sdk.core.log.LogLevel;
import com.tortatix.sdk.core.log.support.LogFileLocator;
import com.tortatix.sdk.core.open.SDKCoreFacade;
import com.tortatix.sdk.core.util.CryptoUtil;
import com.tortatix.sdk.core.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;

public class LogFileUploadTask extends AsyncTask {
	private Context context;
	private boolean useNewest = false;
	
	public LogFileUploadTask(Context context, boolean useNewest) {
		this.context = context;
		this.useNewest = useNewest;
	}

	/**
	 * 返回解码过的string
	 */
	private static String decryptLogs(final String encryptedLogs) {
		String decodeLog = "";
		try {
			// String.split drops the trailing empty piece after the final "&&", so only real
			// Base64 entries are decrypted.
			String[] logs = encryptedLogs.split("&&");
			for (String aLog:logs) {
				final String appKey = SDKCoreFacade.getInstance().getAppKey();
				// An app key shorter than 16 characters throws here; the catch then returns
				// whatever was decrypted before that point.
				String logKey = appKey.substring(appKey.length()-16, appKey.length());
				decodeLog += CryptoUtil.decrypt(Base64.decode(aLog, Base64.NO_WRAP), logKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decodeLog;
	}

	private static String readFile(File tmpFile) {
		String fileContent = "";
		InputStream instream;
		try {
			// A directory yields an empty string, which readPendingLogs treats as nothing to
			// decrypt.
			if(tmpFile.isDirectory()) {
				Log.d("test","The File doesn't not exist.");
			}else {
				instream = new FileInputStream(tmpFile);
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";
				while ((line = buffreader.readLine()) != null) {
					// readLine strips line breaks, so lines are joined with nothing between them;
					// entries written with Base64 NO_WRAP contain no breaks to lose.
					fileContent += line;
				}
				instream.close();
			}
		} catch (FileNotFoundException e) {
			Log.d("test", "The File doesn't not exist.");
		} catch (IOException e) {
			Log.d("test", e.getMessage());
		}
		return fileContent;
	}
	
	protected String readPendingLogs() {
		String log = "";
		try {
			File tmpLogDirFile = LogFileLocator.getLogDir(context);
			if (null != tmpLogDirFile && tmpLogDirFile.exists() && !tmpLogDirFile.isFile()) {
				File[] listFiles = tmpLogDirFile.listFiles();
				if(listFiles==null || listFiles.length==0) {
					return log;
				}
				File tmpFile = null;
				//只有一个文件时直接上传
				if(listFiles.length == 1) {
					tmpFile = listFiles[0];
				}else {
					//文件夹下的日志文件按时间倒排
					Arrays.sort(listFiles, new Comparator() {
						@Override
						public int compare(Object o1, Object o2) {
							File f1 = (File)o1;
							File f2 = (File)o2;
							// Comparing f2 against f1 sorts by last-modified time in descending
							// order, so index 0 is the newest file and index 1 the one before it.
							return Long.compare(f2.lastModified(), f1.lastModified());
						}
					});
					//useNewest为true时上传最新的，否则上传次新的
					if(useNewest) {
						tmpFile = listFiles[0];
					}else {
						tmpFile = listFiles[1];
					}
				}
				
				if(null != tmpFile) {
					log = readFile(tmpFile);
					//内容不为空则解密，否则不需要解密
					if(!TextUtils.isEmpty(log)) {
						log = decryptLogs(log);
					}
					//读完之后删除此文件
					FileUtil.deleteFile(tmpFile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return log;
	}
	
	protected void uploadLog(String result) {
		super.onPostExecute(result);
		if (!TextUtils.isEmpty(result)) {
			String uploadText = result;
			// 超过5000字符时截取前4990个字符上传
			if (uploadText.length() > 5000) {
				uploadText = uploadText.substring(0, 5000 - 10);
			}
			
			try {
				new LogSendTask(context, LogLevel.NORMAL, URLEncoder.encode(uploadText, "UTF-8"))
					.execute();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] paramArrayOfParams) {
		return readPendingLogs();
	}

	@Override
	protected void onPostExecute(Object result) {
		uploadLog((String)result);
	}
	
}
