/*
 * Reports progress as one integer value passed to onProgress.
 */
package com.briritor.kernel.callback.bluetooth;

public interface ProgressListener {
	public	void	onProgress(int	progress);
}
