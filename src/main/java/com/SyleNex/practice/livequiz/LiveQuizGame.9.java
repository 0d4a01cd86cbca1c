package com.SyleNex.practice.livequiz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.user.profile.SquareImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import org.json.JSONObject;

public class LiveQuizGame extends CoinsAnimationActivity {
    public Handler handler;
    public TextView totalUsersText;
    public RelativeLayout emptyLayout;
    public int columnCount;
    public GridView optionsGrid;
    public TextView countdownText;
    public RelativeLayout bottomCoinLayout;
    public LinearLayout contentLayout2;
    public boolean running = false;
    public boolean glowPending = false;
    public class QuizWinnerAdapter extends RecyclerView.Adapter<QuizWinnerAdapter.ViewHolder> {
        public Context context;
        public LayoutInflater inflater;

        public QuizWinnerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = inflater.inflate(com.helloenglish.ielts.R.layout.griditem_live_quiz_winner, null);
            ViewHolder holder = new ViewHolder(root);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                // The circle colour repeats every four rows. For example, position 5 gives 5 % 4 =
                // 1, which is red.
                if(position % 4 == 0) {
                    holder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_yellow);
                } else if(position % 4 == 1) {
                    holder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_red);
                } else if(position % 4 == 2) {
                    holder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_purple);
                } else if(position % 4 == 3) {
                    holder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_light_blue);
                }

                // Winners are keyed by 1-based position strings ("1", "2", …), and getItemCount
                // counts every entry of the same object, so the keys must run "1" to "n" without
                // gaps. A missing key gives a null object and the outer catch ends binding for
                // that row.
                JSONObject selectedWinnerObject = getCurrentQuestion(LiveQuizGame.this).optJSONObject("" + (position + 1));
                // For example, a value of 418 with a scale of 2.0 gives (418 - 118) * 2.0 / 3 =
                // 200 px.
                int height = (int) ((getAnimAlpha(LiveQuizGame.this) - 118.0F) * getScale(LiveQuizGame.this) / 3.0F);
                holder.imageLayout.getLayoutParams().height = height;
                String name = selectedWinnerObject.optString("name");
                try {
                    if(CAUtility.isValidString(name)) {
                        name = name.trim();
                        // A name with a space that runs over 10 characters is cut to its first
                        // word, then to at most 10 characters. For example, "Abcdefghijk Lm"
                        // becomes "Abcdefghijk" and then "Abcdefghij".
                        if(name.contains(" ") && name.length() > 10) {
                            name = name.split("[\\s]")[0];
                        }

                        if(name.length() > 10) {
                            name = name.substring(0, 10);
                        }
                    }
                } catch (Exception e) {
                    // A failure here keeps the untrimmed name, and the trace is printed only in
                    // debug mode.
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }

                holder.nameView.setText(name);
                // The initial comes from the raw name. An empty name throws here, and the rest of
                // the binding is skipped.
                holder.letterView.setText(String.valueOf(selectedWinnerObject.optString("name").charAt(0)).toUpperCase());
                holder.creditView.setText(selectedWinnerObject.optString("coins") + " Coins");

                String imagekUrl = selectedWinnerObject.optString("image");
                // The initial is shown on every bind because holders are reused. It is hidden only
                // once Glide delivers an image, so it stays visible if loading fails.
                holder.letterView.setVisibility(View.VISIBLE);
                // A blank image value or "NOT SET" means there is no photo, so the avatar drawable
                // named by "avatar" is used instead.
                if(!CAUtility.isValidString(imagekUrl) || "NOT SET".equalsIgnoreCase(imagekUrl)) {
                    String avatarName = selectedWinnerObject.optString("avatar");
                    int resId = LiveQuizGame.this.getResources().getIdentifier(avatarName, "drawable", LiveQuizGame.this.getPackageName());
                    // getIdentifier returns 0 when no drawable has that name.
                    if(resId > 0) {
                        Glide.with(LiveQuizGame.this)
                                .load(resId)
                                .apply(RequestOptions.circleCropTransform())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Returning false lets Glide carry on with its normal
                                        // failure handling.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        holder.letterView.setVisibility(View.GONE);
                                        // Returning false lets Glide still place the drawable into
                                        // the target.
                                        return false;
                                    }
                                })
                                .into(holder.imageView);
                    } else {
                        // Clearing stops a reused holder from showing the previous row's image.
                        Glide.with(LiveQuizGame.this).clear(holder.imageView);
                    }
                } else {
                    Glide.with(LiveQuizGame.this)
                            .load(imagekUrl)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    holder.letterView.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .apply(RequestOptions.circleCropTransform())
                            .into(holder.imageView);
                }

                Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
                CAUtility.setFontToAllTextView(LiveQuizGame.this, holder.parentLayout, typeface);
                final String helloCode = selectedWinnerObject.optString("helloCode");
                // A row is clickable only when it has a helloCode. The code is appended to the
                // profile link opened through NewDeeplinkUtility.
                if(CAUtility.isValidString(helloCode)) {
                    holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                String deeplinkUrl = "https://profiles.example/profile/" + helloCode;
                                Intent normal = new Intent(LiveQuizGame.this, NewDeeplinkUtility.class);
                                normal.putExtra("isCalledFromApp", "true");
                                normal.putExtra("url", deeplinkUrl);
                                startActivity(normal);
                                overridePendingTransition(com.helloenglish.ielts.R.anim.right_in, com.helloenglish.ielts.R.anim.left_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // The listener is removed so a reused holder does not open an earlier winner's
                    // profile.
                    holder.parentLayout.setOnClickListener(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The row count equals the number of entries in the current question object.
            return LiveQuizGame.getCurrentQuestion(LiveQuizGame.this).length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public SquareImageView imageView;
            public RelativeLayout imageLayout;
            public TextView nameView;
            public TextView letterView;
            public TextView creditView;
            public LinearLayout parentLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                parentLayout = (LinearLayout) itemView.findViewById(com.helloenglish.ielts.R.id.parent);
                imageView = (SquareImageView) itemView.findViewById(com.razorpay.R.id.image);
                imageLayout = (RelativeLayout) itemView.findViewById(com.helloenglish.ielts.R.id.imageLayout);
                nameView = (TextView) itemView.findViewById(com.helloenglish.ielts.R.id.name);
                letterView = (TextView) itemView.findViewById(com.helloenglish.ielts.R.id.letter);
                creditView = (TextView) itemView.findViewById(com.helloenglish.ielts.R.id.credit);
                imageView.setOnTouchListener(CAUtility.mTouchListener);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
            }
        }
    }

    /**
     * Linear layout manager that swallows exceptions thrown while laying out children.
     */
    public class SafeLinearLayoutManager extends LinearLayoutManager {

        public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State
                state) {
            // Any exception during this layout pass is printed and the pass is abandoned instead
            // of propagating.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
