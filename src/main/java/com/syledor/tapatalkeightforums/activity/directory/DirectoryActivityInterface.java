/*
 * Defines one callback taking an integer flag and an untyped payload.
 */
package com.syledor.tapatalkeightforums.activity.directory;

public interface DirectoryActivityInterface {
	public void updateUI(int updateFlag, Object data);
}
