/*
 * Holds one model behind a lock, storing a clone on set and returning a fresh clone on each get so
 * callers never share the held object; set ignores null, and get returns null until a model is
 * set.
 */
package com.syrotro.gcloud.msdk.popup.config;

import com.syrotro.gcloud.msdk.popup.base.MSDKCloneable;

//线程安全的容器
public class MSDKModelHolder<T extends MSDKCloneable<T>> {
    private T model;
    private Object lock = new Object();

    //clone是为了防止外面修改model，导致线程不安全
    public T get() {
        synchronized (lock) {
            if (this.model != null) {
                return this.model.clone();
            }
            return null;
        }
    }

    //set时同样保存一份clone，防止外面修改model
    public void set(T model) {
        if (model == null) {
            return;
        }
        synchronized (lock) {
            this.model = model.clone();
        }
    }

}
