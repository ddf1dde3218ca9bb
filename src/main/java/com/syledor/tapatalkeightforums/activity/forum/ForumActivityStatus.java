/*
 * Gives adapters their host screen's ForumStatus and an updateUI entry point for flags.
 */
package com.syledor.tapatalkeightforums.activity.forum;

import com.syledor.tapatalkeightforums.bean.ForumStatus;

public interface ForumActivityStatus {
	public void updateUI(int updateFlag, Object data);

	public ForumStatus getForumStatus();
}
