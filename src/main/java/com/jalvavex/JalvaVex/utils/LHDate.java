/*
 * Builds a Date from seconds since the epoch: LHDate(1) is 1000 milliseconds.
 */
package com.jalvavex.JalvaVex.utils;

import java.util.Date;

public class LHDate extends Date {

	private static final String TAG = "LHLHDate";
	private static final long serialVersionUID = -4268364306287878525L;

	public LHDate(long time) {
		super(time*1000);
	}
}
