/*
 * Callback that receives a depth, 8-bit IR and gray frame together.
 */
package com.zenratia.sdk;

public interface IFrameCallback {

    public void onFrame(PsFrame depthFrame, PsFrame ir8BitFrame, PsFrame grayFrame);

}
