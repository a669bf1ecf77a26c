/*
 * Keeps one lazily created shared instance that hands dialog updates to one registered listener
 * and remembers the last active flag it was given. A caller registers a listener with setListener
 * and then calls changeState. If no listener is set, the call is dropped and the stored flag stays
 * unchanged.
 */
package com.jalnoto.bsochill.chat.qb.utils;

public class CustomInterfaceModel {

    private static CustomInterfaceModel mInstance = null;
    private OnUpdateDialogListener mListener;
    private boolean mState;


    private CustomInterfaceModel() {
    }

    public static CustomInterfaceModel getInstance() {

        if (mInstance == null) {
            mInstance = new CustomInterfaceModel();
        }

        return mInstance;
    }

    public void setListener(OnUpdateDialogListener listener) {
        mListener = listener;
    }

    public void changeState(boolean isActive, UpdateDialog u) {

        if (mListener != null) { // make sure to set the listener
            // The flag is stored only when a listener exists, so getState keeps returning its old
            // value after a dropped call.
            mState = isActive;
            notifyStateChange(u);
        }
    }

    public boolean getState() {
        return mState;
    }

    //Notify the registered listener through its onUpdateDialog method.
    private void notifyStateChange(UpdateDialog u) {
        mListener.onUpdateDialog(u);
    }

    public interface OnUpdateDialogListener {
        void onUpdateDialog(UpdateDialog u);
    }

}
