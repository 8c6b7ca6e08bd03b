/*
 * Reuses DynamicsActivity's head, back button and fragment container, and overrides only the title
 * and the fragment that onCreate adds.
 */
package com.cyririo.template.activity;

import android.support.v4.app.Fragment;

import com.cyririo.template.personalfragment.CollectCommunityFragment;

/** Hosts CollectCommunityFragment, the user's favourite sections: DynamicsActivity's screen. */
public class CollectActivity extends DynamicsActivity {

	@Override
	protected String title() {
		return "我的收藏";
	}

	@Override
	protected Fragment fragment() {
		return new CollectCommunityFragment();
	}
}
