package com.tortatix.sdk.core.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.tortatix.sdk.core.log.LogLevel;
import com.tortatix.sdk.core.log.support.LogDeviceInfo;
import com.tortatix.sdk.core.log.support.LogFileLocator;
import com.tortatix.sdk.core.open.SDKCoreFacade;
import com.tortatix.sdk.core.util.CryptoUtil;
import com.tortatix.sdk.core.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Handles one log message by its level: NORMAL entries are encrypted and appended to the log file
 * when logging is enabled, CRASH entries go straight to LogSendTask, and other levels are ignored.
 * Each appended entry is encrypted with the last 16 characters of the app key, Base64-encoded
 * without line wraps and ended with "&&", which is the format LogFileUploadTask splits and
 * decrypts.
 */
public class LogWriteTask implements Runnable {
	private Context context;
	private String message, tag;
	private LogLevel level;
	
	public LogWriteTask(Context context, String tag, String message, LogLevel level){
		this.context = context;
		this.message = message;
		this.tag = tag;
		this.level = level;
	}

	@Override
	public void run() {
		// A null context or an empty message or tag drops the entry for every level, crashes
		// included.
		if(null==context || TextUtils.isEmpty(message) || TextUtils.isEmpty(tag)) {
			return;
		}
		String logEntry;
		byte[] encryptContent = null;
		switch (level) {
		case NORMAL:
			// For tag "Pay" and message "ok" this gives " [Pay]ok".
			String logLine = " [" + tag + "]" + message;
			if (LogDeviceInfo.isLogEnabled()) {
				FileOutputStream outputStream = null;
				try {
					String infoPrefix;
					File logFile = new File(LogFileLocator.getLogFilePath(context));
	    			
					// A missing file, or a directory at that path, is replaced by a new file whose
					// first entry starts with the device header; later entries start with a
					// newline instead.
					if( !logFile.exists() || logFile.isDirectory()) {
						//删除旧文件后重新创建
						FileUtil.deleteFile(logFile);
						logFile.createNewFile();
	        			
	        			infoPrefix = LogDeviceInfo.getDeviceHeader(context);
					}else {
	        			infoPrefix = "\n";
					}
					
					outputStream = new FileOutputStream(logFile, true );
					OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "utf-8");
					//每条日志单独加密，以&&分隔
					logEntry = infoPrefix + "\n" + logLine + "\n";
					final String appKey = SDKCoreFacade.getInstance().getAppKey();
					// An app key shorter than 16 characters throws here, and the catch below means
					// nothing is written for this entry.
					String logKey = appKey.substring(appKey.length()-16, appKey.length());
					encryptContent = CryptoUtil.encrypt(logEntry, logKey);
					// NO_WRAP keeps each entry on one line, so the reader's line joining leaves
					// the Base64 intact before it splits on "&&".
					logEntry = Base64.encodeToString(encryptContent, Base64.NO_WRAP)+"&&";
					outputStreamWriter.write(logEntry);
					outputStreamWriter.flush();
					outputStream.flush();
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// A failed key or encryption must not leave the file open.
					try { if (outputStream != null) outputStream.close(); } catch (Exception e) {}
				}
			}
			break;
		case CRASH:
			new LogSendTask(
				context, 
				level, 
				message)
					.execute();
			break;
		default:
			break;
		}
	}
}
