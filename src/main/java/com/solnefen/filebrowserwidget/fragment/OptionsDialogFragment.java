/*
 * Shows a small menu dialog pinned to the widget's on-screen bounds, offering two actions for one
 * widget. "Home" resets that widget's directory through the widget service and tells
 * AppWidgetManager that the widget's collection view changed, so the list reloads. "Settings"
 * opens the preference activity. Either choice dismisses the dialog.
 */
package com.solnefen.filebrowserwidget.fragment;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.solnefen.filebrowserwidget.FileBrowserWidgetService;
import com.solnefen.filebrowserwidget.R;
import com.solnefen.filebrowserwidget.activity.MainPreferenceActivity;

public class OptionsDialogFragment extends FileBrowserDialogFragment
implements View.OnClickListener{
	private static final String ARG_BOUNDS = "ARG_BOUNDS"; 
	private static final String ARG_APPWIDGET_ID = "ARG_APPWIDGET_ID"; 
	
	public static OptionsDialogFragment newInstance(Rect bounds, int appWidgetId) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_BOUNDS, bounds);
		args.putInt(ARG_APPWIDGET_ID, appWidgetId);
		OptionsDialogFragment frag = new OptionsDialogFragment();
		frag.setArguments(args);
		return frag;
	}

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Null when the intent carried no source bounds; the dialog then sits at the top-left corner.
		Rect bounds = getArguments().getParcelable(ARG_BOUNDS);
		
		// The Holo dialog theme without an action bar leaves only the inflated options layout in
		// the window.
		int theme = android.R.style.Theme_Holo_Dialog_NoActionBar;
		
		Dialog dialog = new Dialog(getActivity(), theme);
	
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.options, null);
		view.findViewById(R.id.txt_home).setOnClickListener(this);
		view.findViewById(R.id.txt_settings).setOnClickListener(this);
		
		dialog.setContentView(view);
		
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// With TOP|LEFT gravity, x and y are offsets from the screen's top-left corner, so the
		// dialog's corner lands on the bounds' top-left. For example, bounds starting at (40, 300)
		// place it 40 px right and 300 px down.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		if (bounds != null) {
			params.x = bounds.left;
			params.y = bounds.top;
		}
		
		
		dialog.getWindow().setAttributes(params);
		
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.txt_home) {
			int appWidgetId = getArguments().getInt(ARG_APPWIDGET_ID); 
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity());
			// The directory is set before notifying, so the widget's list re-queries and picks up
			// the reset value.
			FileBrowserWidgetService.setDirectory(appWidgetId, null, getActivity());
			appWidgetManager.notifyAppWidgetViewDataChanged(
					appWidgetId, R.id.remote_adapter_view);
			dismiss();
		} else if (v.getId() == R.id.txt_settings) {
			Intent intent = new Intent(getActivity(), MainPreferenceActivity.class);
			startActivity(intent);
			dismiss();
		}
	}
	
}
