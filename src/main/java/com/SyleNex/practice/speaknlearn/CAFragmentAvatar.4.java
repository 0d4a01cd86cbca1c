package com.SyleNex.practice.speaknlearn;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.tasks.CAFragment;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the head of a two-variant avatar with translate animations. avatarNumber picks which set
 * of views is moved. Every animated view must sit in a FrameLayout parent, because its layout
 * params are cast to FrameLayout.LayoutParams.
 */
public class CAFragmentAvatar extends CAFragment
{
	public FrameLayout chinContainer2;
	/**
	 * Multiplies dp-style values from code and JSON into pixels, e.g. 5 becomes 10 px at density
	 * 2.
	 */
	public float density_global;
	public FrameLayout faceContainer2;
	public ImageView faceCutOutTop;
	public RelativeLayout faceElements;
	public FrameLayout faceElements2;
	public ImageView hairBG;
	public ImageView hairBG2;
	public RelativeLayout hairLayers;
	public FrameLayout hairLayers2;
	/**
	 * Together with density_global this sets scaleFactor, with 400 as the base width of the eye
	 * coordinates.
	 */
	public float image_width;
	public ImageView leftEye;
	public ImageView leftEye2;
	public ImageView rightEye;
	public ImageView rightEye2;
	// Number of avatar in current class
	public int avatarNumber = 2;
	/**
	 * Expected to hold "leftEye" and "rightEye" objects with numeric "left" and "top" values, read
	 * as percentages of getMaxImageSize.
	 */
	public JSONObject imageDataObject = new JSONObject();
	/**
	 * Expected to hold a "lookDown" object whose translateY values are strings parsed as floats.
	 * Only JSONException is caught, so each value must parse as a float.
	 */
	public JSONObject animationDataObject = new JSONObject();
	public JSONObject extraDataObject = new JSONObject();

	/**
	 * Moves the face, hair and chin groups back to the parent's origin and returns the pupils to
	 * their layout spot. Final positions are written as margins only when the face-elements
	 * animation ends, so every part must use the same duration.
	 */
	public void lookCenter(int duration)
	{
		View leftEyeTemp, rightEyeTemp, faceElementsTemp, faceCutOutTopTemp, hairLayersTemp, hairBGTemp; 
		leftEyeTemp = leftEye;
		rightEyeTemp = rightEye;
		faceElementsTemp = faceElements;
		faceCutOutTopTemp = faceCutOutTop;
		hairLayersTemp = hairLayers;
		hairBGTemp = hairBG;
		// Avatar 2 uses its own view set, and faceContainer2 takes the cut-out slot. Any value
		// other than 1 or 2 keeps the avatar-1 views and leaves eye margins untouched.
		if(avatarNumber == 2)
		{
			leftEyeTemp = leftEye2;
			rightEyeTemp = rightEye2;
			faceElementsTemp = faceElements2;
			faceCutOutTopTemp = faceContainer2;
			hairLayersTemp = hairLayers2;
			hairBGTemp = hairBG2;
		}
		
		// The listener below can only capture final locals, hence this second copy.
		final View leftEyeView, rightEyeView, faceElementsView, faceCutOutTopView, hairLayersView, hairBGView; 
		leftEyeView = leftEyeTemp;
		rightEyeView = rightEyeTemp;
		faceElementsView = faceElementsTemp;
		faceCutOutTopView = faceCutOutTopTemp;
		hairLayersView = hairLayersTemp;
		hairBGView = hairBGTemp;



		faceElementsView.clearAnimation();
		// The target delta is minus the current position, so the group ends at x 0, y 0. With x at
		// 12 px the group moves by -12 px.
		TranslateAnimation faceElementsAnimation = new TranslateAnim(0f, 0f -  faceElementsView.getX(), 0f, 0f -  faceElementsView.getY());
		faceElementsAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		// Fill-after holds the end position until the listener turns it into real margins. Without
		// this the view would snap back for a frame.
		faceElementsAnimation.setFillAfter(true);
		faceElementsAnimation.setDuration(duration);
		// This single listener also resets the cut-out, chin, hair and eyes. Their own animations
		// have no listener and rely on ending at the same moment.
		faceElementsAnimation.setAnimationListener(new CAAnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {

				faceElementsView.clearAnimation();
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) faceElementsView.getLayoutParams();
				params.leftMargin = 0;
				params.rightMargin = 0;
				params.topMargin = 0;
				faceElementsView.setLayoutParams(params);

				faceCutOutTopView.clearAnimation();
				FrameLayout.LayoutParams paramsCutOut = (FrameLayout.LayoutParams) faceCutOutTopView.getLayoutParams();
				paramsCutOut.leftMargin = 0;
				paramsCutOut.rightMargin = 0;
				paramsCutOut.topMargin = 0;
				faceCutOutTopView.setLayoutParams(paramsCutOut);

				// avatarNumber is read again when the animation ends, so it must not change while
				// one is running.
				if(avatarNumber == 2)
				{
					chinContainer2.clearAnimation();
					FrameLayout.LayoutParams chinParams = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
					chinParams.leftMargin = 0;
					chinParams.rightMargin = 0;
					chinParams.topMargin = 0;
					chinContainer2.setLayoutParams(chinParams);
				}

				if(avatarNumber == 1) // Only avatar 1 has hairBG
				{

					hairBGView.clearAnimation();
					FrameLayout.LayoutParams paramsHairBG = (FrameLayout.LayoutParams) hairBGView.getLayoutParams();
					paramsHairBG.leftMargin = 0;
					paramsHairBG.rightMargin = 0;
					paramsHairBG.topMargin = 0;
					hairBGView.setLayoutParams(paramsHairBG);
				}

				hairLayersView.clearAnimation();
				FrameLayout.LayoutParams paramsHairLayers = (FrameLayout.LayoutParams) hairLayersView.getLayoutParams();
				paramsHairLayers.leftMargin = 0;
				paramsHairLayers.rightMargin = 0;
				paramsHairLayers.topMargin = 0;
				hairLayersView.setLayoutParams(paramsHairLayers);

				// With image_width 200 and density 2, scaleFactor is 1.0, and the avatar-1 left
				// pupil lands at top 154 px, left 162 px.
				float scaleFactor = image_width*density_global/400;
				leftEyeView.clearAnimation();
				FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) leftEyeView.getLayoutParams();
				if(avatarNumber == 1)
				{
					params1.topMargin = (int) (154*scaleFactor);
					params1.leftMargin =  (int) (162*scaleFactor);
				}
				else if(avatarNumber == 2) // Avatar number 2 for left eye
				{
					float eyeX, eyeY;
					// Fallbacks expressed as percentages of getMaxImageSize, used when the JSON
					// lacks the eye. After the formula below they come to roughly 316 and 298
					// before halving.
					eyeX = 31600/CAFragmentAvatar.getMaxImageSize(CAFragmentAvatar.this);
					eyeY = 29800/CAFragmentAvatar.getMaxImageSize(CAFragmentAvatar.this);
					// If "left" parses and "top" is missing, eyeX comes from JSON while eyeY keeps
					// its fallback.
					try {
						eyeX = (float) imageDataObject.getJSONObject("leftEye").getDouble("left");
						eyeY = (float) imageDataObject.getJSONObject("leftEye").getDouble("top");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// Percentage times max size over 100 gives source units. Halving and scaling
					// then gives pixels, e.g. the fallback x is about 158 times scaleFactor.
					params1.topMargin = (int) (eyeY * CAFragmentAvatar.getMaxImageSize(CAFragmentAvatar.this)/100f * 0.5f * scaleFactor);
					params1.leftMargin =  (int) (eyeX * CAFragmentAvatar.getMaxImageSize(CAFragmentAvatar.this)/100f * 0.5f * scaleFactor);
				}
				leftEyeView.setLayoutParams(params1);

				rightEyeView.clearAnimation();
				FrameLayout.LayoutParams paramsRight = (FrameLayout.LayoutParams) rightEyeView.getLayoutParams();
				if(avatarNumber == 1)
				{
					paramsRight.topMargin = (int) (153*scaleFactor);
					paramsRight.leftMargin =  (int) (208.5f*scaleFactor);
				}
				else if(avatarNumber == 2) // Avatar 2
				{
					float eyeX, eyeY;
					eyeX = 42000/CAFragmentAvatar.getMaxImageSize(CAFragmentAvatar.this);
					eyeY = 29500/CAFragmentAvatar.getMaxImageSize(CAFragmentAvatar.this);
					try {
						eyeX = (float) imageDataObject.getJSONObject("rightEye").getDouble("left");
						eyeY = (float) imageDataObject.getJSONObject("rightEye").getDouble("top");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					paramsRight.topMargin = (int) (eyeY * CAFragmentAvatar.getMaxImageSize(CAFragmentAvatar.this)/100f * 0.5f * scaleFactor);
					paramsRight.leftMargin =  (int) (eyeX * CAFragmentAvatar.getMaxImageSize(CAFragmentAvatar.this)/100f * 0.5f * scaleFactor);
				}
				rightEyeView.setLayoutParams(paramsRight);
			}

		});
		faceElementsView.startAnimation(faceElementsAnimation);

		///////////////////////CutOutTop//////////////////////////////////////////////////////
		TranslateAnimation faceCutOutTopAnimation = new TranslateAnim(0f, 0f -  faceCutOutTopView.getX(), 0f, 0f -  faceCutOutTopView.getY());
		faceCutOutTopAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		faceCutOutTopAnimation.setFillAfter(true);
		faceCutOutTopAnimation.setDuration(duration);
		faceCutOutTopView.startAnimation(faceCutOutTopAnimation);

		///////////////////////CHIN CONTAINER//////////////////////////////////////////////////////
		if(avatarNumber == 2) // Only avatar 2 has a separate chin container
		{
			TranslateAnimation translateChinAnim = new TranslateAnim(0f, 0f -  chinContainer2.getX(), 0f, 0f -  chinContainer2.getY());
			translateChinAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			translateChinAnim.setFillAfter(true);
			translateChinAnim.setDuration(duration);
			chinContainer2.startAnimation(translateChinAnim);
		}

		///////////////////////HairLayers//////////////////////////////////////////////////////
		//Animate HairLayers
		TranslateAnimation hairLayersAnimation = new TranslateAnim(0f, 0f -  hairLayersView.getX(), 0f, 0f -  hairLayersView.getY());
		hairLayersAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		hairLayersAnimation.setFillAfter(true);
		hairLayersAnimation.setDuration(duration);
		hairLayersView.startAnimation(hairLayersAnimation);

		///////////////////////HairBG//////////////////////////////////////////////////////
		if(avatarNumber == 1) // Only avatar 1 has hairBG
		{
			TranslateAnimation translateAnimHairBG = new TranslateAnim(0f, 0f -  hairBGView.getX(), 0f, 0f -  hairBGView.getY());
			translateAnimHairBG.setFillAfter(true);
			translateAnimHairBG.setDuration(duration);
			hairBGView.startAnimation(translateAnimHairBG);
		}

		///////////////////////Left Eye//////////////////////////////////////////////////////
		TranslateAnimation faceAnimation = new TranslateAnim(0, 0, 0f, 0f);
		faceAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		faceAnimation.setFillAfter(true);
		faceAnimation.setDuration(duration);
		leftEyeView.startAnimation(faceAnimation);

		///////////////////////Right Eye//////////////////////////////////////////////////////
		TranslateAnimation faceAnimation1 = new TranslateAnim(0, 0, 0f, 0f);
		faceAnimation1.setInterpolator(new AccelerateDecelerateInterpolator());

		faceAnimation1.setFillAfter(true);
		faceAnimation1.setDuration(duration);
		rightEyeView.startAnimation(faceAnimation1);

		rotateFlocks();
	}

	/**
	 * Lowers the face group by allLayer_translateY and the pupils by their own offsets, then
	 * writes the same positions as margins once the face-elements animation ends.
	 */
	public void lookDown(int duration)
	{
		View leftEyeTemp, rightEyeTemp, faceElementsTemp, faceCutOutTopTemp, hairLayersTemp, hairBGTemp; 
		leftEyeTemp = leftEye;
		rightEyeTemp = rightEye;
		faceElementsTemp = faceElements;
		faceCutOutTopTemp = faceCutOutTop;
		hairLayersTemp = hairLayers;
		hairBGTemp = hairBG;
		if(avatarNumber == 2)
		{
			leftEyeTemp = leftEye2;
			rightEyeTemp = rightEye2;
			faceElementsTemp = faceElements2;
			faceCutOutTopTemp = faceContainer2;
			hairLayersTemp = hairLayers2;
			hairBGTemp = hairBG2;
		}
		
		final View leftEyeView, rightEyeView, faceElementsView, faceCutOutTopView, hairLayersView, hairBGView; 
		leftEyeView = leftEyeTemp;
		rightEyeView = rightEyeTemp;
		faceElementsView = faceElementsTemp;
		faceCutOutTopView = faceCutOutTopTemp;
		hairLayersView = hairLayersTemp;
		hairBGView = hairBGTemp;

			///////////////////////FaceElements//////////////////////////////////////////////////////
			// Move the AllLayer in y axis
			float allLayerOffset = 5*density_global;
			float hairLayerOffset = 4*density_global;

			// If "lookDown" or allLayer_translateY is missing, both defaults of 5 and 4 are kept.
			// If only the hair key is missing, the face offset still comes from JSON.
			try {
				allLayerOffset = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("allLayer_translateY"))*density_global;
				hairLayerOffset = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("hairLayer_translateY"))*density_global;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Animate face Group 
			faceElementsView.clearAnimation();
			// The Y target is allLayerOffset minus the current y, so the group ends exactly
			// allLayerOffset below the origin whatever its start.
			TranslateAnimation faceElementsAnimation = new TranslateAnim(0f, 0f -  faceElementsView.getX(),0f, allLayerOffset - faceElementsView.getY());
			faceElementsAnimation.setFillAfter(true);
			faceElementsAnimation.setDuration(duration);
			
			final float finalAllOffset = allLayerOffset;
			final float finalHairOffset = hairLayerOffset;
			faceElementsAnimation.setAnimationListener(new CAAnimationListener() {

				@Override
				public void onAnimationEnd(Animation arg0) {

					faceElementsView.clearAnimation();
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) faceElementsView.getLayoutParams();
					// Truncated to whole pixels, so an offset of 10.6 px becomes a margin of 10.
					params.topMargin = (int) (finalAllOffset);
					params.leftMargin = 0;
					faceElementsView.setLayoutParams(params);
					
					faceCutOutTopView.clearAnimation();
					FrameLayout.LayoutParams paramsCutOut = (FrameLayout.LayoutParams) faceCutOutTopView.getLayoutParams();
					paramsCutOut.topMargin = (int) (finalAllOffset);
					paramsCutOut.leftMargin = 0;
					faceCutOutTopView.setLayoutParams(paramsCutOut);

					if(avatarNumber == 2) // Only set margin if it is avatar 2
					{
						//Adjust for chin
						chinContainer2.clearAnimation();
						FrameLayout.LayoutParams chinParams = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
						chinParams.topMargin = (int) (finalAllOffset);
						chinParams.leftMargin = 0;
						chinContainer2.setLayoutParams(chinParams);
					}

					hairLayersView.clearAnimation();
					FrameLayout.LayoutParams paramsHairLayers = (FrameLayout.LayoutParams) hairLayersView.getLayoutParams();
					paramsHairLayers.topMargin = (int) (finalHairOffset);
					paramsHairLayers.leftMargin = 0;
					hairLayersView.setLayoutParams(paramsHairLayers);

					if(avatarNumber == 1) // Adjust HairBG
					{
						hairBGView.clearAnimation();
						FrameLayout.LayoutParams paramsHairBG = (FrameLayout.LayoutParams) hairBGView.getLayoutParams();
						// The same fixed 5-unit drop as the avatar-1 hair-background animation
						// started below.
						paramsHairBG.topMargin = (int) (5*density_global);
						paramsHairBG.leftMargin = 0;
						hairBGView.setLayoutParams(paramsHairBG);
					}

					float scaleFactor = image_width*density_global/400;
					leftEyeView.clearAnimation();
					FrameLayout.LayoutParams paramsLeft = (FrameLayout.LayoutParams) leftEyeView.getLayoutParams();
					if(avatarNumber == 1)
					{
						// Avatar 1 pupils sit one base unit lower than in lookCenter, 155 against
						// 154 on the left.
						paramsLeft.topMargin = (int) (155*scaleFactor);
						paramsLeft.leftMargin =  (int) (162*scaleFactor);
					}
					else if(avatarNumber == 2) // Avatar 2
					{
						float eyeX, eyeY;
						eyeX = 31600/CAFragmentAvatar.getMaxImageSize(CAFragmentAvatar.this);
						eyeY = 29800/CAFragmentAvatar.getMaxImageSize(CAFragmentAvatar.this);
						float avatar2EyeOffset = 2*density_global;
						try {
							avatar2EyeOffset = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("leftEyeLayer_translateY"))*density_global;
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							eyeX = (float) imageDataObject.getJSONObject("leftEye").getDouble("left");
							eyeY = (float) imageDataObject.getJSONObject("leftEye").getDouble("top");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// The pupil offset is added before the halving and scaling, unlike the eye
						// position, which is already in percentage units.
						paramsLeft.topMargin = (int) ((eyeY * CAFragmentAvatar.getMaxImageSize(CAFragmentAvatar.this)/100f + avatar2EyeOffset) * 0.5f * scaleFactor);
						paramsLeft.leftMargin =  (int) (eyeX * CAFragmentAvatar.getMaxImageSize(CAFragmentAvatar.this)/100f * 0.5f * scaleFactor);
					}
					leftEyeView.setLayoutParams(paramsLeft);

					rightEyeView.clearAnimation();
					FrameLayout.LayoutParams paramsRight = (FrameLayout.LayoutParams) rightEyeView.getLayoutParams();
					if(avatarNumber == 1)
					{
						paramsRight.topMargin = (int) (154*scaleFactor);
						paramsRight.leftMargin =  (int) (208.5f*scaleFactor);
					}
					else if(avatarNumber == 2)
					{
						float eyeX, eyeY;
						eyeX = 42000/CAFragmentAvatar.getMaxImageSize(CAFragmentAvatar.this);
						eyeY = 29500/CAFragmentAvatar.getMaxImageSize(CAFragmentAvatar.this);
						float avatar2EyeOffset = 2*density_global;
						try {
							avatar2EyeOffset = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("rightEyeLayer_translateY"))*density_global;
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							eyeX = (float) imageDataObject.getJSONObject("rightEye").getDouble("left");
							eyeY = (float) imageDataObject.getJSONObject("rightEye").getDouble("top");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						paramsRight.topMargin = (int) ((eyeY * CAFragmentAvatar.getMaxImageSize(CAFragmentAvatar.this)/100f + avatar2EyeOffset) * 0.5f * scaleFactor);
						paramsRight.leftMargin =  (int) (eyeX * CAFragmentAvatar.getMaxImageSize(CAFragmentAvatar.this)/100f * 0.5f * scaleFactor);
					}
					rightEyeView.setLayoutParams(paramsRight);

				}

			});
			faceElementsView.startAnimation(faceElementsAnimation);

			///////////////////////CutOutTop//////////////////////////////////////////////////////
			TranslateAnimation faceCutOutTopAnimation = new TranslateAnim(0f, 0f -  faceCutOutTopView.getX(), 0f, allLayerOffset - faceCutOutTopView.getY());
			faceCutOutTopAnimation.setFillAfter(true);
			faceCutOutTopAnimation.setDuration(duration);
			faceCutOutTopView.startAnimation(faceCutOutTopAnimation);

			///////////////////////CHIN CONTAINER//////////////////////////////////////////////////////
			if(avatarNumber == 2)
			{
				TranslateAnimation chinAnimation = new TranslateAnim(0f, 0f -  chinContainer2.getX(), 0f, allLayerOffset - chinContainer2.getY());
				chinAnimation.setFillAfter(true);
				chinAnimation.setDuration(duration);
				chinContainer2.startAnimation(chinAnimation);
			}

			///////////////////////HairLayers//////////////////////////////////////////////////////
			//Animate HairLayers
			TranslateAnimation hairAnimation = new TranslateAnim(0f, 0f -  hairLayersView.getX(), 0f, allLayerOffset  - hairLayersView.getY());
			hairAnimation.setFillAfter(true);
			hairAnimation.setDuration(duration);
			hairLayersView.startAnimation(hairAnimation);

			///////////////////////HairBG//////////////////////////////////////////////////////

		if(avatarNumber == 1)// Only Change HairBG in image1
		{
			TranslateAnimation hairAnimationBG = new TranslateAnim(0f, 0f -  hairBGView.getX(), 0f, 5*density_global  - hairBGView.getY());
			hairAnimationBG.setFillAfter(true);
			hairAnimationBG.setDuration(duration);
			hairBGView.startAnimation(hairAnimationBG);
		}

			///////////////////////LeftEye//////////////////////////////////////////////////////
			// Eye Pupils
			float avatar2EyeOffset = 2*density_global;
			float avatar2EyeOffsetRight = 2*density_global;
			// These keys must match the ones read in the end listener, or the pupils jump when the
			// margins replace the animation.
			try {
				avatar2EyeOffset = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("leftEyeLayer_translateY"))*density_global;
				avatar2EyeOffsetRight = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("rightEyeLayer_translateY"))*density_global;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The pupils move relative to their current layout spot, not to the origin like the
			// face groups.
			TranslateAnimation faceAnimation = new TranslateAnim(0, 0, 0f, avatar2EyeOffset );
			faceAnimation.setFillAfter(true);
			faceAnimation.setDuration(duration);
			leftEyeView.startAnimation(faceAnimation);

			///////////////////////Right Eye//////////////////////////////////////////////////////
			TranslateAnimation faceAnimation1 = new TranslateAnim(0f, 0f, 0f, avatar2EyeOffsetRight  );
			faceAnimation1.setFillAfter(true);
			faceAnimation1.setDuration(duration);
			rightEyeView.startAnimation(faceAnimation1);

		rotateFlocks();
	}

}
