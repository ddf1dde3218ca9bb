/*
 * Runs an XML-RPC call on a new thread with the inherited client and hands the three-element list
 * to the callback through a Handler bound to the main looper, so the constructor may run on any
 * thread.
 */
package com.syledor.tapatalkeightforums.util;

import android.os.Handler;
import android.os.Looper;

import com.syledor.tapatalkeightforums.adapter.CallBackInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * XML-RPC calls whose result, or error message, goes to callBack on the main thread as
 * [method, result or message, success].
 */
public class TapatalkEngineDirectory extends TapatalkEngine {
	private CallBackInterface callBack;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public TapatalkEngineDirectory(String url, CallBackInterface callBack) {
		super(url);
		this.callBack = callBack;
	}

	public void callDirectory(final String method, final List params) {
		new Thread() {
			public void run() {
				final ArrayList cbReturn = new ArrayList();
				cbReturn.add(method);
				try {
					cbReturn.add(client.execute(method, params));
					cbReturn.add(true);
				} catch (Exception e) {
					// The message may be null, yet the list still has three entries.
					cbReturn.add(e.getMessage());
					cbReturn.add(false);
				}
				mainHandler.post(new Runnable() {
					public void run() {
						// Cancellation is checked when the posted task runs, so a call cancelled
						// after its reply arrived is still dropped.
						if (!callBack.isOpCancel())
							callBack.callBack(cbReturn);
					}
				});
			}
		}.start();
	}
}
