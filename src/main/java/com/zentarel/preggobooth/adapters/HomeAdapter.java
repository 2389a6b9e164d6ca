/*
 * Feeds a list view from the given ThumbProject list, one row per project showing four thumbnails.
 * The count, the items and the rows all read that same list, kept by reference, so the rows follow
 * its order and contents.
 */
package com.zentarel.preggobooth.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zentarel.preggobooth.R;
import com.zentarel.preggobooth.controllers.ThumbProject;

import java.util.ArrayList;

/**
 * One row per saved project, in the list's order: its original, 3, 6 and 9 month thumbnails.
 */
public class HomeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<ThumbProject> thumbProjects;

	public HomeAdapter(Context context, ArrayList<ThumbProject> thumbProjects) {
		mInflater = LayoutInflater.from(context);
		this.thumbProjects = thumbProjects;
	}

	@Override
	public int getCount() {
		return thumbProjects.size();
	}

	@Override
	public Object getItem(int position) {
		return thumbProjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the index, so after a reorder it names another project.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled row comes in; false leaves attaching the row to the
			// list.
			convertView = mInflater.inflate(R.layout.home_activity_list_item, parent, false);
		}
		// All four images are set on every call, so a reused row keeps none of its former
		// project's thumbnails.
		ThumbProject project = thumbProjects.get(position);
		((ImageView) convertView.findViewById(R.id.img_original)).setImageBitmap(project.getThumbOriginal());
		((ImageView) convertView.findViewById(R.id.img_3_months)).setImageBitmap(project.getThumb3Months());
		((ImageView) convertView.findViewById(R.id.img_6_months)).setImageBitmap(project.getThumb6Months());
		((ImageView) convertView.findViewById(R.id.img_9_months)).setImageBitmap(project.getThumb9Months());
		return convertView;
	}
}
