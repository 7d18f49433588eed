/*
 * Callbacks from AbstractMissionsService: the missions on success, downloadFailure on failure.
 */
package com.jalvavex.JalvaVex.mission;

import com.jalvavex.JalvaVex.model.Mission;

public interface IMissionsListener {
	public void missionsUpdated(Mission[] missions);
	public void downloadFailure();
}
