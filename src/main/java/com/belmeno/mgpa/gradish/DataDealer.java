/*
 * Collects FPS samples into batches of twelve frames and sends them to ResultReporter, while
 * recording scene and CPU/GPU level events in SdkState. reportFloats and reportString share
 * frameCount and the batch list. A scene event can flush the list early, and reaching 360 frames
 * also flushes it.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.ArrayUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 性能类型数据处理
 */
public class DataDealer extends BaseDataReporter {

	private static final String TAG = TgpaConstants.TAG;
	private int frameCount = 0;
	private ArrayList<FrameStatsBuffer> batches = new ArrayList<>();
	private FrameStatsBuffer currentBatch = null;

	/**
	 * Reports every full batch and restarts the count. The partly filled currentBatch is kept and
	 * goes on filling after the flush.
	 */
	private void clearBatches() {
		for (FrameStatsBuffer batch : batches) {
			ResultReporter.reportFrameBatch(batch.fieldMap);
		}
		batches.clear();
		frameCount = 0;
	}

	@Override
	public void reportString(int eventId, String value) {
		EventType eventType = EventType.fromId(eventId);

		switch (eventType) {
			case SCENE:
				try {
					// "5" 总是重置；"4" 仅在当前场景为 PLAYING 时重置
					if (value.equals("5")
							|| (value.equals("4") && SdkState.currentScene.compareTo(SceneName.PLAYING.getValue()) == 0)) {
						clearBatches();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.d(TAG, "DataDealer:dealData: exception.");
				}
				recordStateChange(value);
				SdkState.updateScene(value);
				break;
			case CPU_LEVEL:
			case GPU_LEVEL:
				SdkState.putData(EventType.COMMOND_ID.getId(), String.valueOf(LevelProvider.getLevel()));
				break;
		}
		SdkState.putData(eventId, value);
	}

	@Override
	public void reportFloats(int eventId, float[] value) {
		try {
			if (eventId == EventType.FPS.getId()) {

				// At 360 frames (30 full batches) the list is flushed. In scene "7" it is not, so
				// each further frame is dropped until another flush resets the count.
				if (frameCount >= 360) {
					if (SdkState.currentScene.equals("7")) {
						return;
					}
					clearBatches();
				}

				frameCount++;
				if (currentBatch == null) {
					currentBatch = new FrameStatsBuffer(frameCount);
				}

				if (currentBatch.getFrameCount() < 12) {
					String avgFrameRate = String.format(Locale.ENGLISH, "%.2f", average(value));
					currentBatch.appendFrame(ArrayUtil.floatArrayToString(value, "_"), avgFrameRate);
				}

				// Once twelve frames are in, the batch moves to the list and a new one starts,
				// tagged with the running frame count.
				if (currentBatch.getFrameCount() >= 12) {
					batches.add(currentBatch);
					currentBatch = new FrameStatsBuffer(frameCount);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d(TAG, "DataDealer:dealData: exception2.");
		}
	}
}
