/*
 * Keeps SDK-wide configuration and lifecycle flags in static fields. initialize checks the
 * context, rejects a second start, sets the flags, stores the configuration, then starts
 * ReportManager and other components and reports an event. shutdown clears the flags and releases
 * ThreadManager. setReady is the only writer of ready and started and always sets them to the same
 * value.
 */
package app.sdk.core;

import android.content.Context;
import app.event.EventReporter;
import app.sdk.log.ByteStrings;
import app.sdk.log.SdkLog;
import app.stats.ReportManager;
import app.status.StatusCodes;
import com.tencent.qmsp.sdk.c.f_2;

import java.util.concurrent.atomic.AtomicInteger;

abstract class SdkState {
	/**
	 * Created once and seeded from StatusCodes; the getters hand out these same objects rather
	 * than their values.
	 */
	private static volatile AtomicInteger statusA = new AtomicInteger(StatusCodes.STATUS_A);

	private static volatile AtomicInteger statusB = new AtomicInteger(StatusCodes.STATUS_B);

	private static volatile AtomicInteger statusC = new AtomicInteger(StatusCodes.STATUS_C);
	private static volatile AtomicInteger statusD = new AtomicInteger(StatusCodes.STATUS_D);
	private static final byte[] initTag = {};
	private static final byte[] startTag = {};
	/**
	 * 应用 id
	 */
	private static String appId;
	/**
	 * 渠道号
	 */
	private static String channel;
	/**
	 * 秘钥
	 */
	private static String secret;
	/**
	 * 用户id
	 */
	private static String userId;
	/**
	 * context
	 */
	private static Context context;
	/**
	 * 是否开启
	 */
	private static boolean started = false;
	/**
	 * 是否准备好,配置初始化完成
	 */
	private static boolean ready = false;

	/**
	 * Logs an error and returns -1 for a null context, otherwise 0; initialize turns any non-zero
	 * result into its own result 1.
	 */
	private static int checkContext(Context context) {
		if (context == null) {
			SdkLog.log(ByteStrings.bytesToString(initTag), 0, ByteStrings.bytesToString(ByteStrings.errorBytes));
			return -1;
		}
		return 0;
	}

	/**
	 * 获取秘钥
	 */
	public static String getSecret() {
		return secret;
	}

	/**
	 * 获取状态码A
	 */
	public static AtomicInteger getStatusA() {
		return statusA;
	}

	/**
	 * 获取状态码B
	 */
	public static AtomicInteger getStatusB() {
		return statusB;
	}

	/**
	 * 获取状态码C
	 */
	public static AtomicInteger getStatusC() {
		return statusC;
	}

	/**
	 * 获取状态码D
	 */
	public static AtomicInteger getStatusD() {
		return statusD;
	}

	/**
	 * 获取context，初始化设置的值
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * 渠道号
	 */
	public static String getChannel() {
		return channel;
	}

	/**
	 * 用户id
	 */
	public static String getUserId() {
		return userId;
	}

	/**
	 * 是否成功初始化，并且是否已开启
	 */
	public static boolean isInitialized() {
		// Both flags are always equal, so this is true from the setReady(true) in initialize until
		// shutdown.
		return ready & started;
	}

	/**
	 * 获取应用id
	 */
	public static String getAppId() {
		return appId;
	}

	/**
	 * appKey is stored in userId, so getUserId returns the appKey given to initialize.
	 */
	private static void storeConfig(Context context, String appId,
									String channelId, String secret, String appKey) {
		SdkState.context = context;
		SdkState.appId = appId;
		SdkState.channel = channelId;
		SdkState.secret = secret;
		SdkState.userId = appKey;
	}

	protected static int initialize(Context context, String appId,
									String channelId, String secret, String appKey) {
		try {
			/*
			 * 判断 context 是否为空
			 */
			if (checkContext(context) != 0) {
				return 1;
			}
			/*
			 * 已初始化
			 */
			if (started) {
				// A repeated initialize logs a warning and returns 2, leaving the stored
				// configuration untouched.
				SdkLog.logWarning(ByteStrings.bytesToString(initTag), 0,
						ByteStrings.bytesToString(startTag));
				return 2;
			}
			/*
			 * 准备就绪
			 */
			setReady(true);
			/*
			 * 存储配置
			 */
			storeConfig(context, appId, channelId, secret, appKey);
			// The flags are set and the configuration stored before components start, so code
			// started here already sees isInitialized as true and can read the config.
			ReportManager.getInstance().start();

			f_2.w().t();

			/*
			 * 任务上报
			 */
			EventReporter.report(2, 4);

			return 0;
		} catch (Exception e) {
			/*
			 * 任务上报
			 */
			EventReporter.report(2, 5);
			/*
			 * sdk关闭
			 */
			shutdown();
			// An exception anywhere after the context check reports a failure event and rolls back
			// via shutdown before returning 3.
			e.printStackTrace();
			return 3;
		}
	}

	/**
	 * 释放初始化
	 */
	protected static void shutdown() {
		// Flags are cleared before the threads are released, so isInitialized turns false first.
		// The stored configuration fields keep their values, and exceptions are printed and
		// ignored.
		try {
			/*
			 * 重置初始化状态
			 */
			setReady(false);
			/*
			 * 释放
			 */
			ThreadManager.getInstance().release();

			f_2.w().e();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置准备就绪与开启状态
	 */
	private static void setReady(boolean target) {
		SdkState.ready = target;
		SdkState.started = target;
	}
}
