/*
 * Callbacks around a menu action, identified by its code and the entity it acts on; BaseMenu calls
 * the before and after ones.
 */
package com.jalvavex.JalvaVex.interfaces;

import com.jalvavex.JalvaVex.model.BaseEntity;
import com.zalravio.wilda.network.RequestException;

public interface IActionListener {
	
	public void doBeforeAction(int code, BaseEntity entity);
	public void doAfterAction(int code, BaseEntity entity);
	public void doCleaningAfterAction(int code, BaseEntity entity, RequestException ex);

}
