/*
 * Stand-in for ML Kit's internal text-engine creator (bundled text recognition), which can't be
 * had here. Holds only what unnamed.TextEngineCreator overrides.
 */
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class zbsk {
    /** Builds a text engine for the Context wrapped in {@code wrapper}. */
    public abstract zbsj zbb(IObjectWrapper wrapper) throws RemoteException;
}
