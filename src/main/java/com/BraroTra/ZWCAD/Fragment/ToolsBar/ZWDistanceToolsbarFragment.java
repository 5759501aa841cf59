/*
 * Shows distance and angle readouts on a toolbar, filled in by callers through setDistance and
 * setAngle. Each setter stores its number and updates the text only once the views exist. The
 * values are saved to the instance bundle, so a recreated fragment shows the last values again.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.BraroTra.ZWCAD.R;
import com.ElreVan.Api.Fragment.ToolsBar.ZWToolsbarFragment;
import com.BraroTra.ZWCAD.Utilities.StringUtils;

public final class ZWDistanceToolsbarFragment extends ZWToolsbarFragment {

	private EditText distanceText, angleText;

	private double distance = 0;
	private double angle = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// A missing key falls back to 0.
			distance = savedInstanceState.getDouble("DistanceValue", 0);
			angle = savedInstanceState.getDouble("AngleValue", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.distancebarlayout, container, false);
		
		distanceText = (EditText)view.findViewById(R.id.DistanceText);
		// TYPE_NULL keeps the soft keyboard from opening; the text is set only by the setters
		// below.
		distanceText.setInputType(InputType.TYPE_NULL);
		angleText = (EditText)view.findViewById(R.id.AngleText);
		angleText.setInputType(InputType.TYPE_NULL);

		// Applies values that were set before the view existed or restored in onCreate.
		setDistance(distance);
		setAngle(angle);

		return view;
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putDouble("DistanceValue", distance);
		outState.putDouble("AngleValue", angle);
	}

	public void setDistance(double distance) {
		this.distance = distance;
		if (distanceText != null) {
			// The value is narrowed to float before formatting; setAngle calls the same formatter
			// with true instead of false.
			String distanceStr = StringUtils.format((float)distance, false);
			distanceText.setText(distanceStr);
		}
	}
	public void setAngle(double angle) {
		this.angle = angle;
		if (angleText != null) {
			String angleStr = StringUtils.format((float)angle, true);
			angleText.setText(angleStr);
		}
	}
}
