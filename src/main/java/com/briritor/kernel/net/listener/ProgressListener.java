package com.briritor.kernel.net.listener;

/**
 * Result listener that also receives progress updates.
 */
public interface ProgressListener extends ResultListener {
	/**
	 * Interface for retrieving the progress of interactions.
	 * 
	 * @param complete - current progress value.
	 * @param total - total progress value.
	 */
	void onProgress(int complete, int total);
}
