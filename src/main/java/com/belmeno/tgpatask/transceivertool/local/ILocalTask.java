package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;

import java.util.HashMap;

/** A task the game asks for directly (localTaskApi); the answer comes through the callback. */
public interface ILocalTask {
    int checkParam(HashMap<String, String> param);

    int exceuteLocalTask(LocalTaskParam param, String uuid, VmpCallback callback);
}
