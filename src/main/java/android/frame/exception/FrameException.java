package android.frame.exception;

import android.content.Context;
import android.frame.config.FrameConfig;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局异常捕获：未捕获的异常写入LOG文件路径后交给系统默认处理
 */
public class FrameException implements Thread.UncaughtExceptionHandler {
	private static FrameException frameException;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static synchronized FrameException getInstance() {
		if (frameException == null) {
			frameException = new FrameException();
		}
		return frameException;
	}

	public void init(Context context) {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String path = FrameConfig.getInstance().logPath();
			if (!path.equals("")) {
				String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".log";
				PrintWriter writer = new PrintWriter(new File(path, name), "UTF-8");
				writer.println(thread.getName());
				ex.printStackTrace(writer);
				writer.close();
			}
		} catch (Exception e) {
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
