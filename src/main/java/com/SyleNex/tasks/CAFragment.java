/*
 * Abstract fragment holding a visibility flag; subclasses must implement the page scroll-state
 * callback.
 */
package com.SyleNex.tasks;

import androidx.fragment.app.Fragment;

public abstract class CAFragment extends Fragment {

	
	public boolean visibility;
	public abstract void pageScrollStateChanged();
	
	public void setVisibility(boolean isVisible)
	{
		this.visibility = isVisible;
	}
}
