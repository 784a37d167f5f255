/*
 * A dialog fragment that lists six paid-version features, each with an icon, a title and a
 * description, above three buttons. onCreateView fills the feature list first and then attaches an
 * adapter that reads that list straight from the enclosing dialog, so the list must exist before
 * the ListView asks for rows. The upgrade and free buttons pass the click to the hosting activity,
 * which is cast to AbstractActivity, while the decline button only dismisses. onCreateDialog sets
 * a fade animation, and onResume sizes the window to a share of the screen width that depends on
 * whether the device is a tablet.
 */
package com.obroria.fanfiction.presentation.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.utils.LayoutUtils;
import com.obroria.fanfiction.presentation.activities.AbstractActivity;

import java.util.ArrayList;

/**
 * 
 *This dialog is used to show the list of features present in pro application
 */
@SuppressLint("ValidFragment")
public class UpgradeDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Null until createFeatureList runs in onCreateView; every adapter method reads this field
	 * directly.
	 */
	private ArrayList<FeatureBO> listFeatures = null;
	/**
	 * Kept from the constructor and used to inflate rows and size the window. onClick casts it to
	 * AbstractActivity, so the caller must pass such an activity.
	 */
	private Context mContext = null;

	public UpgradeDialog(Context pContext) {
		this.mContext = pContext;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.layout_upgrade, container, false);
		// Runs before the adapter is created because the adapter's getCount and getView read
		// listFeatures.
		createFeatureList();
		ListView lv = (ListView) view.findViewById(R.id.lv_features);
		// The adapter is given no items of its own; it overrides getCount, getItem and getItemId
		// to serve rows from listFeatures.
		UpgradeAdapter adapter = new UpgradeAdapter(this.mContext);
		lv.setAdapter(adapter);
		view.findViewById(R.id.iv_upgrade).setOnClickListener(this);
		view.findViewById(R.id.iv_no_thanks).setOnClickListener(this);
		view.findViewById(R.id.iv_free).setOnClickListener(this);
		// Removes the title bar while the view is still being built, before the fragment's view is
		// set as the dialog's content. The empty title keeps any remaining title area blank.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setTitle("");
		return view;

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Setting the window's animation style makes both showing and dismissing use the fade
		// style.
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_fade;
		return dialog;
	}

	/**
	 * This method creates a list of available features
	 */
	private void createFeatureList() {

		// A new list is made on each call, so a recreated view gets six fresh entries rather than
		// twelve.
		this.listFeatures = new ArrayList<FeatureBO>();

		// Each entry gets a drawable, a title and a description and is added in the order the rows
		// will appear.
		FeatureBO featureBO = new FeatureBO();
		featureBO.setImageID(R.drawable.sync);
		featureBO.setTitle("Synchronize Favorite Stories");
		featureBO
				.setDescription("Allows you to synchronise your favorite/followed stories with FanFiction.net.");
		this.listFeatures.add(featureBO);

		FeatureBO featureBO1 = new FeatureBO();
		featureBO1.setImageID(R.drawable.sync_authors);
		featureBO1.setTitle("Synchronize Favorite Authors");
		featureBO1
				.setDescription("Allows you to synchronise your favorite/followed authors with FanFiction.net.");
		this.listFeatures.add(featureBO1);

		FeatureBO featureBO2 = new FeatureBO();
		featureBO2.setImageID(R.drawable.alert);
		featureBO2.setTitle("Story Update Alert");
		featureBO2
				.setDescription("Checks for story updates and notifies you of any updates to the stories in your story lists.");
		this.listFeatures.add(featureBO2);

		FeatureBO featureBO3 = new FeatureBO();
		featureBO3.setImageID(R.drawable.remove_adds);
		featureBO3.setTitle("Removes Ads");
		featureBO3
				.setDescription("Fanfiction pro provides you an ad free application.");
		this.listFeatures.add(featureBO3);

		FeatureBO featureBO4 = new FeatureBO();
		featureBO4.setImageID(R.drawable.favorite);
		featureBO4.setTitle("Favorite/Follow Stories and Authors");
		featureBO4
				.setDescription("Fanfiction pro allows you to mark stories and authors as favorite or follow.");
		this.listFeatures.add(featureBO4);

		FeatureBO featureBO5 = new FeatureBO();
		featureBO5.setImageID(R.drawable.storyreview);
		featureBO5.setTitle("Story Reviews");
		featureBO5
				.setDescription("Fanfiction pro allows you to read and write story reviews.");
		this.listFeatures.add(featureBO5);

	}

	@Override
	public void onClick(View v) {

		// Only the three views registered in onCreateView send clicks here; the default branch
		// ignores any other id.
		switch (v.getId()) {

		// The purchase is handed to the host activity, and the dialog stays open.
		case R.id.iv_upgrade:
			((AbstractActivity) this.mContext).purchaseApp();
			break;

		case R.id.iv_no_thanks:
			this.dismiss();
			break;

		// Asks the activity to show its free-purchase dialog without dismissing this one.
		case R.id.iv_free:
			((AbstractActivity) this.mContext).showFreePurchaseDialog();
			break;

		default:
			break;
		}

	}

	/**
	 * This class is a adapter to display the feature listview
	 * 
	 * 
	 */
	class UpgradeAdapter extends ArrayAdapter<FeatureBO> {

		/**
		 * Instantiates a new upgrade adapter.
		 * 
		 * @param context
		 *            the context
		 */
		public UpgradeAdapter(Context context) {
			// The row layout id is passed to the superclass, but getView inflates its own rows,
			// and the superclass holds no items.
			super(context, R.layout.layout_upgrade_item);
		}

		@Override
		public int getCount() {
			return UpgradeDialog.this.listFeatures.size();
		}

		@Override
		public FeatureBO getItem(int position) {
			return UpgradeDialog.this.listFeatures.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the hash code of the feature object at that position.
			return UpgradeDialog.this.listFeatures.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated for every position with no parent, then filled with the
			// image, title and description of the feature at the same index.
			View view = LayoutInflater.from(UpgradeDialog.this.mContext)
					.inflate(R.layout.layout_upgrade_item, null);

			/*
			 * Finding all views
			 */
			ImageView ivFeatureImage = (ImageView) view
					.findViewById(R.id.iv_feature_image);
			TextView tvTitle = (TextView) view
					.findViewById(R.id.tv_feature_title);
			TextView tvDescription = (TextView) view
					.findViewById(R.id.tv_feature_description);

			FeatureBO featureBO = UpgradeDialog.this.listFeatures.get(position);
			/*
			 * Initializing the values
			 */
			ivFeatureImage.setImageResource(featureBO.getImageID());
			tvTitle.setText(featureBO.getTitle());
			tvDescription.setText(featureBO.getDescription());

			return view;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// getDialog can return null when the fragment is not shown as a dialog, so the sizing is
		// skipped then.
		if (getDialog() != null) {
			Window window = getDialog().getWindow();
			// Tablets get 80 percent of the device width and other devices 90 percent; the height
			// always wraps the content.
			if (LayoutUtils.isTablet(this.mContext)) {
				window.setLayout(
						LayoutUtils.getDeviceWidthInPercent(this.mContext, 80),
						WindowManager.LayoutParams.WRAP_CONTENT);
			} else {
				window.setLayout(
						LayoutUtils.getDeviceWidthInPercent(this.mContext, 90),
						WindowManager.LayoutParams.WRAP_CONTENT);
			}
			window.setGravity(Gravity.CENTER);
		}

	}

}
