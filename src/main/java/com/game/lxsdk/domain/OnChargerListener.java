package com.game.lxsdk.domain;

import java.io.Serializable;

public abstract interface OnChargerListener extends Serializable {
	public abstract void chargerSuccess(double paramInt);

	public abstract void chargerFail(String paramString, double paramInt);
}
