package com.dy.imsa.srv;

import android.os.Binder;

/**
 * Local binder handing the bound service instance to its clients.
 */
public class ImBinder extends Binder {

    protected ImSrv im;

    public ImBinder(ImSrv im) {
        this.im = im;
    }

    public ImSrv im() {
        return im;
    }
}
