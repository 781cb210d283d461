/*
 * Implementers compare dialogStatus with 1 to tell a cancellation from other outcomes.
 */
package io.npay.dialog_manager;

/**
 * Told by NPay.reportCancel the status of the confirmation dialog (1 when it was cancelled).
 */
public interface OnCancelDialogListener {
	public void OnCancelDialog(int dialogStatus);
}
