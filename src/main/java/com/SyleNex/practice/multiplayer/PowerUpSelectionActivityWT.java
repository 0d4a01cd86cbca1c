/*
 * Shows a power-up selection card for a game type passed in the launching intent, and closes with
 * a fade when the user taps the back icon or the area around the card. For "quizathon", in any
 * letter case, the hint view is hidden, the half view is shown and the hint text is replaced.
 * Clicks from every registered view arrive at one onClick, which tells them apart by comparing
 * against findViewById results.
 */
package com.SyleNex.practice.multiplayer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

public class PowerUpSelectionActivityWT extends CAActivity implements  View.OnClickListener
{

	public String gameType;

	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		CAAnalyticsUtility.sendScreenName(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView( R.layout.activity_power_up_selection_wt);

		// Without extras, gameType stays null and the default layout is kept.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			gameType =  bundle.getString("gameType");

			if("quizathon".equalsIgnoreCase(gameType))
			{
				findViewById(R.id.hint).setVisibility(View.GONE);
				findViewById(R.id.half).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.hintText)).setText(getString(R.string.half_wt));
			}
		}

		findViewById(R.id.backIcon).setOnClickListener(PowerUpSelectionActivityWT.this);
		findViewById(R.id.parentView).setOnClickListener(PowerUpSelectionActivityWT.this);
		// Giving the card a listener makes it consume its own taps, so a tap on the card does not
		// dismiss the screen through parentView.
		findViewById(R.id.cardLayout).setOnClickListener(PowerUpSelectionActivityWT.this);
		findViewById(R.id.wt1).setOnClickListener(PowerUpSelectionActivityWT.this);
		findViewById(R.id.wt2).setOnClickListener(PowerUpSelectionActivityWT.this);
		findViewById(R.id.wt3).setOnClickListener(PowerUpSelectionActivityWT.this);

		// Applied to every text view under parentView, including the hint text set just above.
		Typeface tf = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
		CAUtility.setFontToAllTextView(PowerUpSelectionActivityWT.this, findViewById(R.id.parentView), tf);

	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Zero means no enter animation for the screen being returned to; only this screen fades
		// out.
		overridePendingTransition(0, R.anim.fade_out_200ms);

	}

	@Override
	public void onClick(View view) {
		if(view == findViewById(R.id.backIcon)  || view == findViewById(R.id.parentView))
		{
			onBackPressed();
		}else if(view == findViewById(R.id.cardLayout))
		{

		}else if(view == findViewById(R.id.wt1))
		{

		}
		else if(view == findViewById(R.id.wt2))
		{

		}
		else if(view == findViewById(R.id.wt3))
		{

		}
	}

}
