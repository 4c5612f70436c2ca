package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.Group;

import java.io.Serializable;

/**
 * Grid and combo wrapper for a Group (shown as "groupName" in grids, "name" in combos).
 */
public class ModelGroup implements Serializable, BeanModelTag {

	private Group _group;

	public void setGroup(Group group) {
		_group = group;
	}

	public Group getGroup() {
		return _group;
	}

	public String getName() {
		return _group.getName();
	}

	public String getGroupName() {
		return _group.getName();
	}
}
