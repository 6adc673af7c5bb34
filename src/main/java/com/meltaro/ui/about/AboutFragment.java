/*
 * Shows the about text as a dialog, filling the about string's placeholder with the app name and
 * dismissing when the close icon is tapped.
 */
package com.meltaro.ui.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.meltaro.R;

public class AboutFragment extends DialogFragment {
	View root;
	private TextView lblAbout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		   root = inflater.inflate(R.layout.fragment_about, container, false);
		   // initLayouts looks views up in root, so it must run after the inflate call.
		   initLayouts();
		   return root;

	}


	

	private void initLayouts() {
		lblAbout = root.findViewById(R.id.lblAbout);
		lblAbout.setText(String.format(getString(R.string.about), "Karrumari Amman Songs"));
		root.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});

	}

}
