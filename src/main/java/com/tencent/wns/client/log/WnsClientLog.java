/*
 * Process-wide logger built on TraceLogger. A lazily created singleton receives every static
 * v/d/i/w/e call and forwards it to trace with a numeric level. Its constructor installs a file
 * tracer for the client config, registers itself as the TraceLogger instance and reloads settings.
 * packLogs archives both service and client logs into one zip.
 */
package com.tencent.wns.client.log;

import ralraro.log.FileTracer;
import ralraro.log.LogArchiver;
import ralraro.log.TraceLogger;

import com.tencent.base.util.ZipUtils;

import java.io.File;

/* 通用日志处理部件 */
public class WnsClientLog extends TraceLogger {
	public static WnsClientLog	instance;

	public static WnsClientLog getInstance() {
		// The second null check inside the lock stops two threads that both saw null from each
		// creating an instance.
		if (instance == null) {
			synchronized (WnsClientLog.class) {
				if (instance == null) {
					instance = new WnsClientLog();
				}
			}
		}
		return instance;
	}

	// 日志级别: 1 verbose, 2 debug, 4 info, 8 warn, 16 error
	public static final void v(String tag, String msg) {
		getInstance().trace(1, tag, msg, null);
	}

	public static final void v(String tag, String msg, Throwable tr) {
		getInstance().trace(1, tag, msg, tr);
	}

	public static final void d(String tag, String msg) {
		getInstance().trace(2, tag, msg, null);
	}

	public static final void d(String tag, String msg, Throwable tr) {
		getInstance().trace(2, tag, msg, tr);
	}

	public static final void i(String tag, String msg) {
		getInstance().trace(4, tag, msg, null);
	}

	public static final void i(String tag, String msg, Throwable tr) {
		getInstance().trace(4, tag, msg, tr);
	}

	public static final void w(String tag, String msg) {
		getInstance().trace(8, tag, msg, null);
	}

	public static final void w(String tag, String msg, Throwable tr) {
		getInstance().trace(8, tag, msg, tr);
	}

	public static final void e(String tag, String msg) {
		getInstance().trace(16, tag, msg, null);
	}

	public static final void e(String tag, String msg, Throwable tr) {
		getInstance().trace(16, tag, msg, tr);
	}

	public static boolean packLogs(long this_log_time, File tmp_dir, File out_zip_file) {
		return getInstance().pack(this_log_time, tmp_dir, out_zip_file);
	}

	public static void ensureLogsToFile() {
		getInstance().flush();
	}

	public WnsClientLog() {
		super();

		fileTracer = new FileTracer(CLIENT_CONFIG);
		TraceLogger.setInstance(this);

		onSharedPreferenceChanged(null, null); // 每次重启，都重载配置
	}

	public boolean pack(long this_log_time, File tmp_dir, File out_zip_file) {
		// Service and client logs are each archived by LogArchiver with the same time and temp
		// directory, and the two results are zipped together into out_zip_file; the returned
		// boolean is the zip result.
		return ZipUtils.zip(new File[]{
		// packing service log
		new LogArchiver(SERVICE_CONFIG).packLogs(this_log_time, tmp_dir, false),
		// packing client log
		new LogArchiver(CLIENT_CONFIG).packLogs(this_log_time, tmp_dir, false) }, out_zip_file);
	}
}
