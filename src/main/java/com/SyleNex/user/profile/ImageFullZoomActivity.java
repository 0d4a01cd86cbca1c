/*
 * Shows a profile picture and the user's name full screen, taken from the "path" and "name"
 * extras. A path that maps to a bundled avatar name is shown from drawables, and any other path is
 * loaded by Glide without caching. Going back, by key or by icon, calls finishAfterTransition so
 * that a shared-element entry transition plays in reverse.
 */
package com.SyleNex.user.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

public class ImageFullZoomActivity extends CAActivity {

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        finishAfterTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_full_zoom);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            String path = bundle.getString("path", "");
            String localImage = CAUtility.getNewNameForOldAVatars(path);
            // getIdentifier returns 0 for an unknown name, so nothing is loaded then and the view
            // is left as the layout set it.
            if (localImage.startsWith("avatar")) {
                int drawableID = getResources().getIdentifier(localImage, "drawable", getPackageName());
                if (drawableID > 0) {
                    Glide.with(this).load(drawableID).into(((ImageView) findViewById(R.id.userImage)));
                }
            } else {
                // Remote or file paths bypass both the disk and the memory cache, so a changed
                // picture is not served stale.
                Glide.with(this).load(path)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .into(((ImageView) findViewById(R.id.userImage)));
            }
            try {
                // The name display is wrapped so that a failure here never stops the screen from
                // opening.
                String name = bundle.getString("name");
                ((TextView) findViewById(R.id.fullUserName)).setText(name);
            } catch (Exception e){
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }

        findViewById(R.id.zoomBackIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageFullZoomActivity.this.onBackPressed();
            }
        });
    }


}
