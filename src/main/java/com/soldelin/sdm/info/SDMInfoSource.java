/*
 * Wraps another entity, copying its full flag and marking itself ready whenever a non-null entity
 * is set. Setting null leaves both flags unchanged.
 */
package com.soldelin.sdm.info;

import com.soldelin.sdm.model.SDMEntity;

public class SDMInfoSource extends SDMEntity {
	private SDMEntity infoSource;

	public SDMInfoSource(SDMEntity entity) {
		setInfoSource(entity);
	}

	public void setInfoSource(SDMEntity infoSource) {
		this.infoSource = infoSource;
		if (infoSource != null) {
			this.setFull(infoSource.isFull());
			this.setReady(true);
		}
	}

	public SDMEntity getInfoSource() {
		return this.infoSource;
	}
}
