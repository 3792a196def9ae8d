package com.android.internal.telephony;

import android.os.RemoteException;

/**
 * The hidden telephony interface, as far as the app calls it: only endCall. Compile-time copy; on
 * a phone (and under Robolectric) the framework's own class is the one loaded.
 */
public interface ITelephony {
    boolean endCall() throws RemoteException;
}
