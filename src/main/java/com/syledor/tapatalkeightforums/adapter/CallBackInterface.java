/*
 * Callback contract that directory adapters implement to receive request results and expose a
 * cancel flag.
 */
package com.syledor.tapatalkeightforums.adapter;

import java.util.ArrayList;

public interface CallBackInterface {
	public void callBack(ArrayList cbReturn);

	public boolean isOpCancel();

	public void setOpCancel(boolean opCancel);

	public void updateSubclassDialog(int updateFlag);
}
