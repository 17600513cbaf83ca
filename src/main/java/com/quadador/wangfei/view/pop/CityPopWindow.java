/*
 * Forwards its context and nested lists to ThreeTimeWindow, passing the fixed string "0" as the
 * third argument; all behaviour lives in that superclass.
 */
package com.quadador.wangfei.view.pop;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Travel-time picker of the search screen: the three-wheel picker of ThreeTimeWindow (day, hour,
 * minute from the nested lists it is given) with no tip text. The chosen text goes to
 * PopCityWindow.SaveData.
 */
public class CityPopWindow extends ThreeTimeWindow {

	public CityPopWindow(Context context, List<Map<String, Object>> dataMap) {
		super(context, dataMap, "0");
	}
}
