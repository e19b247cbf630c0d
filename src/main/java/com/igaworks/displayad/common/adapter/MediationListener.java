/*
 * Callbacks through which an adapter reports one mediation item's result by its position.
 */
package com.igaworks.displayad.common.adapter;

public abstract class MediationListener {
	public abstract void onSuccess(int itemNo);
	public abstract void onFailure(int itemNo);
}
