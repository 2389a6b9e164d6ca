/*
 * Shows one page of a tutorial whose background resource and position come from the fragment
 * arguments. The previous and next buttons are hidden on the START and END pages, and their clicks
 * are reported to a listener together with a page index given in setNavigationListener. Quit
 * finishes the host activity.
 */
package com.zentarel.preggobooth.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.enums.ETutorialPosition;

public class TutorialFragment extends Fragment {

	public static final String BACKGROUND_RES_ID = "background_res_id";
	public static final String TUTORIAL_POS = "tutorial_pos";

	private ViewGroup rootView;
	private Button btn_previous_tutorial;
	private Button btn_next_tutorial;
	private Button btn_quit_tutorial;
	private int backgroundResId;
	private ETutorialPosition tutorialPosition;
	private ITutorialNavigationListener navigationListener;
	private int index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are required: without them extras is null and onCreate throws, and a missing
		// TUTORIAL_POS makes the switch in onCreateView throw on a null value.
		Bundle extras = getArguments();
		backgroundResId = extras.getInt(BACKGROUND_RES_ID);
		tutorialPosition = (ETutorialPosition) extras
				.getSerializable(TUTORIAL_POS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial,
				null);
		linkUI();
		setAction();
		// Previous is GONE on the first page, which frees its layout space, while next is only
		// INVISIBLE on the last page, which keeps its space so the rest of the layout stays in
		// place.
		switch (tutorialPosition) {
		case START:
			btn_previous_tutorial.setVisibility(View.GONE);
			break;
		case END:
			btn_next_tutorial.setVisibility(View.INVISIBLE);

			break;

		default:
			break;
		}
		rootView.setBackgroundResource(backgroundResId);
		return rootView;
	}

	private void linkUI() {
		btn_quit_tutorial = (Button) rootView
				.findViewById(R.id.btn_quit_tutorial);
		btn_next_tutorial = (Button) rootView
				.findViewById(R.id.btn_next_tutorial);
		btn_previous_tutorial = (Button) rootView
				.findViewById(R.id.btn_previous_tutorial);
	}

	private void setAction() {
		btn_quit_tutorial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		btn_previous_tutorial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until setNavigationListener is called, the previous and next buttons do nothing.
				if (navigationListener != null)
					navigationListener.onBackPressed(index);
			}
		});
		btn_next_tutorial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (navigationListener != null)
					navigationListener.onNextPressed(index);
			}
		});
	}

	/**
	 * The index is stored and passed back unchanged on every click, so one listener can serve many
	 * pages and tell which page the press came from.
	 */
	public void setNavigationListener(
			ITutorialNavigationListener navigationListener, int index) {
		this.navigationListener = navigationListener;
		this.index = index;
	}

	public interface ITutorialNavigationListener {
		public void onBackPressed(int index);

		public void onNextPressed(int index);
	}

}
