/*
 * Receives reported values by data type. Strings are mirrored into SdkState; scene changes are
 * also recorded, and CPU or GPU level reports also store the current command id. Float arrays of
 * the FPS type are batched into a FrameStatsBuffer, which is sent through ResultReporter once it
 * holds 12 frames and then replaced.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.ArrayUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.Locale;

public class FpsDataDealer extends BaseDataReporter {
    private static final String TAG = TgpaConstants.TAG;
    private FrameStatsBuffer fpsBuffer = null;

    @Override
    public void reportString(int dataType, String data) {
        EventType eventType = EventType.fromValue(dataType);
        switch (eventType) {
            case SCENE:
                recordStateChange(data);
                SdkState.setScene(data);
                break;
            case CPU_LEVEL:
            case GPU_LEVEL:
                // This case falls through to default, so both level types only add the command id
                // here. The raw value is still stored after the switch.
                SdkState.setValue(EventType.COMMOND_ID.getValue(), String.valueOf(LevelProvider.getCommandId()));
            default:
                break;
        }
        SdkState.setValue(dataType, data);
    }
    @Override
    public void reportFloats(int dataType, float[] data) {
        try {
            if(dataType == EventType.FPS.getValue()) {
                if(fpsBuffer == null)
                    fpsBuffer = new FrameStatsBuffer(0);
                if(fpsBuffer.getFrameCount() < 12) {
                    String averageFrameInfo = String.format(Locale.ENGLISH, "%.2f", average(data));
                    fpsBuffer.appendFrame(ArrayUtil.floatArrayToString(data, "_"), averageFrameInfo);
                }
                // This check runs again after the append, so the frame that brings the count to 12
                // triggers the report and the new buffer in the same call.
                if(fpsBuffer.getFrameCount() >= 12) {
                    ResultReporter.reportFrameStats(fpsBuffer.fieldMap);
                    fpsBuffer = new FrameStatsBuffer(0);
                }
            }
        } catch(Exception e) {
            // Any failure while formatting or reporting is only logged, so the caller never sees
            // it.
            e.printStackTrace();
            LogUtil.d(TAG, "DataDealer:dealData: exception2.");
        }
    }
}
