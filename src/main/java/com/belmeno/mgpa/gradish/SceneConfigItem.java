/*
 * Pairs a task configuration and a label, fixed at construction, with a start and end level that
 * are set afterwards through setters and stay 0 until set.
 */
package com.belmeno.mgpa.gradish;

public class SceneConfigItem {
    String label;
    TaskParams.TaskConfig config;
    int startLevel;
    int endLevel;

    public String getLabel()
    {
        return this.label;
    }
    public TaskParams.TaskConfig getConfig()
    {
        return this.config;
    }
    public void setEndLevel(int endLevel)
    {
        this.endLevel=endLevel;
    }
    public void setStartLevel(int startLevel)
    {
        this.startLevel=startLevel;
    }

    public SceneConfigItem(TaskParams.TaskConfig config,  String label)
    {
         this.config=config;
         this.label = label;
    }
    public int getEndLevel()
    {
        return  this.endLevel;
    }
    public int getStartLevel()
    {
        return  this.startLevel;
    }

}
