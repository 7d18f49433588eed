/*
 * Views implementing this can be rebound to another entity in place.
 */
package com.jalvavex.JalvaVex.interfaces;

import com.jalvavex.JalvaVex.model.BaseEntity;

public interface IDataContainer {

	void setData(BaseEntity entity);
}
