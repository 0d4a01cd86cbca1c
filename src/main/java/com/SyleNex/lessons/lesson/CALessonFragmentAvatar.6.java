package com.SyleNex.lessons.lesson;

import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.tasks.CAFragment;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that draws a talking avatar and moves its face layers. Version 1 and version 2 use
 * separate view sets, and each method picks the set from the avatar version.
 */
public class CALessonFragmentAvatar extends CAFragment {

    public ActivityListener listener;
    public FrameLayout avatarLayout;
    public ImageView bottomTeeth;
    public ImageView bottomTeeth2;
    public FrameLayout avatarLayout2;
    public FrameLayout chinContainer2;
    public float density_global;
    public FrameLayout faceContainer2;
    public ImageView faceCutOutTop;
    public RelativeLayout faceElements;
    public FrameLayout faceElements2;
    public ImageView hairBG;
    public ImageView hairBG2;
    public RelativeLayout hairLayers;
    public FrameLayout hairLayers2;
    public JSONObject friendExpressionMappings;
    public float image_width;
    public Timer intervalTimer;
    public ImageView leftEye;
    public ImageView leftEye2;
    public Activity mActivity;
    public FrameLayout openLipContainer;
    public ImageView openLips;
    public ImageView openLips2;
    public ImageView rightEye;
    public ImageView rightEye2;
    public ImageView smileLips;
    public ImageView smileLips2;
    public FrameLayout smileLipsContainer;
    public ImageView topTeeth;
    public ImageView topTeeth2;
    public JSONObject imageDataObject = new JSONObject();
    public JSONObject animationDataObject = new JSONObject();
    public ArrayList<Integer> flocks = new ArrayList<Integer>();
    public int timeCounter = 0;
    public int avatarVersion = 2;
    public String currentExpression = "neutral";

	public interface ActivityListener{
		void playButtonEnable(boolean s);
	}


	/**
	 * Moves the face into a look-up pose over duration ms. Offsets in animationDataObject "lookUp"
	 * are in dp and are multiplied by density. Missing keys fall back to -5dp for all layers and
	 * -4dp for hair.
	 */
	public void lookUp(int duration) {
		System.out.println("typearr look up function called");
		final float density = density_global;
		float topValue = -5*density;
		float bottomValue = -4*density;
		
        View frame = faceElements;
        View c = faceCutOutTop;
        View d = hairLayers;
        View g = leftEye;
		View h = rightEye;
		View f = hairBG;

		if(avatarVersion==2){
			frame=faceElements2;
			c = faceContainer2;
			d = hairLayers2;
			g = leftEye2;
			h = rightEye2;
			f=hairBG2;
		}
		// If the first key is missing, the parse stops there, so both fallback values stay in
		// place.
		try {
			topValue = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("allLayer_translateY"));
			topValue = topValue * density;
			bottomValue = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("hairLayer_translateY"));
			bottomValue = bottomValue * density;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final float top = topValue;
		final float bottom = bottomValue;
        final View _frame=frame;
        final View _c=c;
        final View _d = d;
        final View _g = g;
		final View _h = h;
		final View _f = f;

		frame.clearAnimation();
        // The animation ends at an absolute place, x = 0 and y = topValue, whatever the view's
        // current position is. setFillAfter holds that frame until the listener below turns it
        // into margins.
        TranslateAnimation translateAnimation = new TranslateAnim(0, 0 - frame.getX(), 0, topValue - frame.getY());
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(duration);
        // Only this animation has a listener. It commits the final margins of every layer, so all
        // the layer animations must keep the same duration.
        translateAnimation.setAnimationListener(new  CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                _frame.clearAnimation();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _frame.getLayoutParams();//we are changing the position by adding margins to the view
                params.topMargin = (int) top;
                params.leftMargin = 0;
                _frame.setLayoutParams(params);

                _c.clearAnimation();
                params = (FrameLayout.LayoutParams) _c.getLayoutParams();//we are changing the position by adding margins to the view
                params.topMargin = (int) top;
                params.leftMargin = 0;
                _c.setLayoutParams(params);

                if(getAvatarVersion(CALessonFragmentAvatar.this)==2){
                    chinContainer2.clearAnimation();
                    params = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();//we are changing the position by adding margins to the view
                    params.topMargin = (int) top;
                    params.leftMargin = 0;
                    chinContainer2.setLayoutParams(params);
                }

                _d.clearAnimation();
                params = (FrameLayout.LayoutParams) _d.getLayoutParams();//we are changing the position by adding margins to the view
                params.topMargin =(int) bottom;
                params.leftMargin = 0;
                _d.setLayoutParams(params);


				if(getAvatarVersion(CALessonFragmentAvatar.this)==1){
					_f.clearAnimation();
					params = (FrameLayout.LayoutParams) _f.getLayoutParams();//we are changing the position by adding margins to the view
					params.topMargin =(int) (-2*density_global);
					params.leftMargin = 0;
					_f.setLayoutParams(params);
				}

                // Eye coordinates are on a 400-unit-wide design. For example, image_width 200 and
                // density 2 give a scale of 1, so the version 1 left eye lands at margins 162,
                // 153.
                float scale = (image_width*density_global)/400f;
                float leftLeft = 162, leftTop = 153;
                float rightLeft = 208.5f, rightTop = 152;
                _g.clearAnimation();
                params = (FrameLayout.LayoutParams) _g.getLayoutParams();//we are changing the position by adding margins to the view
                if(getAvatarVersion(CALessonFragmentAvatar.this)==1){
                    params.topMargin =(int) (leftTop*scale);
                    params.leftMargin = (int) (leftLeft*scale);
                }else if(getAvatarVersion(CALessonFragmentAvatar.this)==2){
                    // integer division for the fallback positions
                    float lw = 31600/getMaxTimeCounter(CALessonFragmentAvatar.this);
                    float lh = 29800/getMaxTimeCounter(CALessonFragmentAvatar.this);
					float topBuffer = -2;

					try {
						topBuffer = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("leftEyeLayer_translateY"));
						topBuffer = topBuffer * density_global;
					} catch (JSONException e) {
						e.printStackTrace();
					}


					try {
                        lw=(float)imageDataObject.getJSONObject("leftEye").getDouble("left");
                        lh=(float)imageDataObject.getJSONObject("leftEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The position is a percentage of getMaxTimeCounter, halved, then scaled. With
                    // the fallback lw, lw * max / 100 is about 316, which gives about 158 * scale.
                    float left = lw * getMaxTimeCounter(CALessonFragmentAvatar.this) / 100f * 0.5f * scale;
                    float top = (lh * getMaxTimeCounter(CALessonFragmentAvatar.this) / 100f + topBuffer) * 0.5f * scale;
                    params.topMargin =(int) top;
                    params.leftMargin = (int) left;
                }
                _g.setLayoutParams(params);

                _h.clearAnimation();
                params = (FrameLayout.LayoutParams) _h.getLayoutParams();//we are changing the position by adding margins to the view
                if(getAvatarVersion(CALessonFragmentAvatar.this)==1){
                    params.topMargin =(int) (rightTop*scale);
                    params.leftMargin = (int) (rightLeft*scale);
                }else if(getAvatarVersion(CALessonFragmentAvatar.this)==2){
                    float lw = 42000/getMaxTimeCounter(CALessonFragmentAvatar.this);
                    float lh = 29500/getMaxTimeCounter(CALessonFragmentAvatar.this);
					float topBuffer = -2*density_global;

					try {
						topBuffer = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("rightEyeLayer_translateY"));
						topBuffer = topBuffer * density_global;
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
                        lw=(float)imageDataObject.getJSONObject("rightEye").getDouble("left");
                        lh=(float)imageDataObject.getJSONObject("rightEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    float left = lw * getMaxTimeCounter(CALessonFragmentAvatar.this) / 100f * 0.5f * scale;
                    float top = (lh * getMaxTimeCounter(CALessonFragmentAvatar.this) / 100f + topBuffer) * 0.5f * scale;
                    params.topMargin =(int) top;
                    params.leftMargin = (int) left;
                }
                _h.setLayoutParams(params);
            }
        });
        frame.startAnimation(translateAnimation);

        // The remaining layers use the same absolute target as the face frame, so they move
        // together with it.
        translateAnimation = new TranslateAnim(0, 0 - c.getX(), 0, topValue - c.getY());
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(duration);
        c.startAnimation(translateAnimation);

		if(avatarVersion==2){
			translateAnimation = new TranslateAnim(0, 0 - chinContainer2.getX(), 0, topValue - chinContainer2.getY());
			translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			translateAnimation.setFillAfter(true);
			translateAnimation.setDuration(duration);
			chinContainer2.startAnimation(translateAnimation);
		}

        translateAnimation = new TranslateAnim(0, 0 - d.getX(), 0, topValue - d.getY());
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(duration);
        d.startAnimation(translateAnimation);

		if(avatarVersion==1){
			translateAnimation = new TranslateAnim(0, 0 - f.getX(), 0, -5*density - f.getY());
			translateAnimation.setFillAfter(true);
			translateAnimation.setDuration(duration);
			f.startAnimation(translateAnimation);
		}

        float leftEyeTop = -2*density;
		float rightEyeTop = -2*density;
        try {
			leftEyeTop = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("leftEyeLayer_translateY"));
			leftEyeTop = leftEyeTop * density;

			rightEyeTop = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("rightEyeLayer_translateY"));
			rightEyeTop = rightEyeTop * density;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The eyes move relative to where they are now, not to an absolute place, so they shift
        // inside the already moving face.
        translateAnimation = new TranslateAnim(0, 0, 0, leftEyeTop);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(duration);
        g.startAnimation(translateAnimation);

        translateAnimation = new TranslateAnim(0, 0, 0, rightEyeTop);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(duration);
        h.startAnimation(translateAnimation);

        rotateFlocks();
    }

	
	public void lowerdownLowerTeeth() {
		// These view changes are posted to the UI thread because the callers may run on the Timer
		// thread. mActivity must be set before any call.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(getAvatarVersion(CALessonFragmentAvatar.this)==1){
					bottomTeeth.setVisibility(View.GONE);
				}else if(getAvatarVersion(CALessonFragmentAvatar.this)==2){
					bottomTeeth2.setVisibility(View.GONE);
				}
			}
		});
	}
	
	public void neutralSmile() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View openLip = openLips;
				View smile = smileLips;

				// In version 2, while isAnimating holds, the open mouth is hidden through its
				// container rather than through the lip image alone.
				if(getAvatarVersion(CALessonFragmentAvatar.this)==2){
					openLip = openLips2;
					if(isAnimating(CALessonFragmentAvatar.this)){
						openLip = openLipContainer;
					}
					smile = smileLipsContainer;
				}
				// Mouth shapes are cleared first, so the smile is the only mouth shape left
				// visible.
				clearMouthShapes();
				smile.setVisibility(View.VISIBLE);
				float scaleX = 0.9f; float scaleY = 1.05f;
				try {
					scaleX = Float.parseFloat(animationDataObject.getJSONObject("neutralSmile").getJSONObject("scale").getString("x"));
					scaleY = Float.parseFloat(animationDataObject.getJSONObject("neutralSmile").getJSONObject("scale").getString("y"));
				} catch (JSONException e) {
					e.printStackTrace();
				}


				float pivotX = 0.5f; float pivotY = 0.5f;
				try {
					pivotX = Float.parseFloat(animationDataObject.getJSONObject("neutralSmile").getJSONObject("scale_pivot").getString("x"));
					pivotY = Float.parseFloat(animationDataObject.getJSONObject("neutralSmile").getJSONObject("scale_pivot").getString("y"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The pivot is set to the raw config value in pixels, which is close to the
				// top-left corner. In version 2 the translation below makes up for this.
				smile.setPivotX(pivotX);
				smile.setPivotY(pivotY);
				smile.setScaleX(scaleX);
				smile.setScaleY(scaleY);

				if(getAvatarVersion(CALessonFragmentAvatar.this)==1){
					smile.setTranslationX(density_global * 0.05f);
				}else if(getAvatarVersion(CALessonFragmentAvatar.this)==2){
					// This shifts the smile as if it had been scaled about the fraction pivotX of
					// its size. For example, width 100, scaleX 0.9 and pivotX 0.5 give a shift of
					// 5 px, which centres the smile.
					smile.setTranslationX(smile.getWidth() * (1 - scaleX) * pivotX);
					smile.setTranslationY(smile.getHeight() * (1 - scaleY) * pivotY);
				}

				openLip.clearAnimation();
				openLip.setVisibility(View.GONE);

				hideAssestsOnOpenLips();
			}
		});
	}
	
  
	public void normalLowerTeeth() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(getAvatarVersion(CALessonFragmentAvatar.this)==1){
					bottomTeeth.setVisibility(View.VISIBLE);
				}else if(getAvatarVersion(CALessonFragmentAvatar.this)==2){
					bottomTeeth2.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
    public void normalUpperTeeth() {
    	mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(getAvatarVersion(CALessonFragmentAvatar.this)==1){
					topTeeth.setVisibility(View.VISIBLE);
				}else if(getAvatarVersion(CALessonFragmentAvatar.this)==2){
					topTeeth2.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host activity does not implement ActivityListener, listener stays null.
			listener = (ActivityListener) activity;
		} catch (ClassCastException e) {
			// The hosting activity does not implement this interface
			if (CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
	}

	public void onAudioPlaying(String lessonId, boolean continueFromLastPosition) {
		neutralSmile();
		currentExpression = "neutral";
		try {
			// Clears the "isCompleted" flags for this lesson, so every mapped expression can play
			// again on a new run. A lesson with no entry throws, and the catch below only logs it.
			JSONObject friendExpression = friendExpressionMappings;
			if(friendExpression != null){
				JSONArray array = friendExpression.getJSONArray(lessonId);
				for (int i=array.length()-1; i>=0; i--) {
					if(array.getJSONObject(i).has("isCompleted")){
						array.getJSONObject(i).remove("isCompleted");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// When playback continues, timeCounter is kept so the mouth sync goes on from the same
		// point.
		if(!continueFromLastPosition)
			timeCounter = 0;

		// The previous timer is cancelled so that only one sync task drives the mouth at a time.
		if(intervalTimer!=null){
			intervalTimer.cancel();
		}
		intervalTimer = new Timer();
		// The task starts at once and repeats every 20 ms, which is 50 ticks per second.
		intervalTimer.schedule(new AvatarMouthSyncTask(this, lessonId), 0L, 20L);
	}
}
