/*
 * Base list adapter that binds one entity type to row views built by subclasses, inside a
 * BaseActivity. getView builds a row with createNewItem the first time. It wires that row to this
 * adapter's onClick and to the activity's context menu. On recycling it only pushes the new entity
 * into the existing view. Request errors raised while binding are passed to the activity.
 */
package com.jalvavex.JalvaVex.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvavex.JalvaVex.activity.BaseActivity;
import com.jalvavex.JalvaVex.interfaces.IDataContainer;
import com.jalvavex.JalvaVex.menu.BaseMenu;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.zalravio.wilda.network.RequestException;

import java.util.List;

import junit.framework.Assert;

public abstract class ListToActivityConnector<EntityType extends BaseEntity> extends
		ArrayAdapter<EntityType> implements View.OnClickListener {
	protected BaseActivity mActivity = null;
	protected BaseMenu mMenu = null;

	public ListToActivityConnector(Context context, int textViewResourceId,
			List<EntityType> objects, BaseActivity activity) {
		super(context, textViewResourceId, objects);
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	/**
	 * Recycled rows are rebound through IDataContainer, so every view createNewItem returns must
	 * implement it. If createNewItem throws, the exception goes to the activity and a null item is
	 * returned.
	 */
	@Override
	public View getView(int position, View item, ViewGroup parent) {
		EntityType entity = getItem(position);
		Assert.assertNotNull(entity);
		try {
			if (item == null) {
				item = createNewItem(mActivity, entity);
				item.setOnClickListener(this);
				mActivity.registerForContextMenu(item);
			} else {
				((IDataContainer) item).setData(entity);
			}
		} catch (RequestException e) {
			mActivity.handleRequestException(e);
		}

		return item;
	}

	protected abstract View createNewItem(BaseActivity activity,
			EntityType entity) throws RequestException;
}
