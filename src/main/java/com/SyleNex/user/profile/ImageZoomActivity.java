/*
 * Shows a profile picture from the "path" extra, resolving bundled avatar names to drawables and
 * loading any other path without caching. Tapping the picture opens ImageFullZoomActivity with the
 * same extras through a shared-element transition on this image view, then finishes this screen. A
 * tap on touchScreen closes the screen instead.
 */
package com.SyleNex.user.profile;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

public class ImageZoomActivity extends CAActivity {

    public ImageView userImageView;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // finishAfterTransition reverses any shared-element entry transition before the screen
        // closes.
        finishAfterTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);

        Bundle bundle = getIntent().getExtras();
        userImageView = ((ImageView) findViewById(R.id.userImage));
        if (bundle != null) {
            String path = bundle.getString("path", "");
            String localImage = CAUtility.getNewNameForOldAVatars(path);
            if (localImage.startsWith("avatar")) {
                // An unknown name gives 0, and nothing is loaded in that case.
                int drawableID = getResources().getIdentifier(localImage, "drawable", getPackageName());
                if (drawableID > 0) {
                    Glide.with(this).load(drawableID).into(userImageView);
                }
            } else {
                Glide.with(this).load(path).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .into(userImageView);
            }
        }

        userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ImageZoomActivity.this, ImageFullZoomActivity.class);
                // All extras, including path and name, are forwarded so that the full view can
                // load the same image and caption.
                intent.putExtras(ImageZoomActivity.this.getIntent().getExtras());
                // The "userImage" name pairs this view with the matching view on the next screen
                // for the shared-element animation.
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ImageZoomActivity.this, userImageView, "userImage");
                startActivity(intent, options.toBundle());
                // Finishing here takes this screen off the back stack, so leaving the full view
                // returns past it to the screen before.
                finish();
            }
        });

        findViewById(R.id.touchScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageZoomActivity.this.onBackPressed();
            }
        });
    }
}
