/*
 * Response extending BaseRes that wraps a single ProfileBean in data.
 */
package com.ixrovio.library.model;

import com.ixrovio.library.response.BaseRes;

public class ProfileResBean extends BaseRes
{
	private ProfileBean data;

	public ProfileBean getData() {
		return data;
	}

	public void setData(ProfileBean data) {
		this.data = data;
	}
	
}
