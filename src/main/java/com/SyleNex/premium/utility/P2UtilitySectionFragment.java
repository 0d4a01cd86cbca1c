/*
 * Abstract section fragment; subclasses return their P2Credit from credits().
 */
package com.SyleNex.premium.utility;

import com.SyleNex.premium.credits.P2Credit;
import com.SyleNex.tasks.CAFragment;

public abstract class P2UtilitySectionFragment extends CAFragment {
  public abstract P2Credit credits();
}
