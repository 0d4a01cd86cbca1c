package com.SyleNex.lessons.lesson;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.SyleNex.common.CAUtility;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	public class CALessonFragmentAvatar extends CAFragment {

		public RelativeLayout   outerCont;
		public FrameLayout      avatarContainer2,glassesContainer, hairLayers2 ,
				smileLipsContainer,openLipContainer,clothesContainer,chinContainer2,faceElements2,faceContainer2,customElementsContainer;

		public ImageView neck2, aaLips2, wrinkleDisturbed2, hairBG2, hairForeground, extendedChin2;
		public ImageView topTeeth2, smileLips2,openLips2, bottomTeeth2, tongue2, leftEye2, rightEye2, eyeSocket2, closedEyes2, leftBrow2, rightBrow2;

		public ImageView eyeWhite2;
		public ImageView upperteethShadow2,eyeSocketWiden2,chin2,chinShadow2,openLipCutOut2,openLipCutOutShadow2,nose2,faceShadow2,faceCutOutTop2;

		public float              density_global, image_width;
		public Activity           mActivity;
		public View               rootView;
		public JSONObject         imageDataObject  = new JSONObject();
		public JSONObject         friendExpressionMappings ;
		public JSONObject         accessoryConfigData ;
		public JSONObject         faceDownData ;
		public HashMap<String,HashMap<String,Bitmap>> imageBitmaps = new HashMap<String,HashMap<String,Bitmap>>();
		public ArrayList<ImageView> customViews=new ArrayList<>();
		/**
		 * Holds 0, 1, 2, ... in step with customViews, so a stored "index" is both a position here
		 * and in customViews.
		 */
		public ArrayList<Integer> flocks=new ArrayList<>();

		/**
		 * Every top and left margin below scales by this value. At 800, a percentage maps onto the
		 * rendered side, so changing it moves every part.
		 */
		public int maxTimeCounter = 800;
		public boolean isAvatarLoaded = false;
		public ArrayList<JSONObject> appliedReplacements =new ArrayList<JSONObject>();

		/**
		 * Lays out the avatar as a square with sides of image_width * density_global px: it sizes
		 * every layer, places each face part from imageDataObject, adds custom elements, resolves
		 * accessory codes, then shows the avatar and starts its animations. If imageBitmaps is
		 * null, nothing is resized or shown.
		 */
		public void setAvatarLayout2() {


			if(imageBitmaps == null){
				return;
			}
			// Only one level deep is walked: direct ImageView children and ImageViews inside
			// direct RelativeLayout or FrameLayout children. Views nested deeper keep their own
			// size.
			for(int i=0;i<avatarContainer2.getChildCount();i++) {
				if(avatarContainer2.getChildAt(i) instanceof ImageView) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)avatarContainer2.getChildAt(i).getLayoutParams();
					params.width = (int)(image_width*density_global);
					params.height = (int)(image_width*density_global);
					avatarContainer2.getChildAt(i).setLayoutParams(params);
					avatarContainer2.getChildAt(i).setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}else if(avatarContainer2.getChildAt(i) instanceof RelativeLayout) {

					for(int j=0;j<((RelativeLayout)avatarContainer2.getChildAt(i)).getChildCount();j++) {

						if (((RelativeLayout)avatarContainer2.getChildAt(i)).getChildAt(j) instanceof ImageView) {

							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((RelativeLayout)avatarContainer2.getChildAt(i)).getChildAt(j).getLayoutParams();
							params.width = (int) (image_width * density_global);
							params.height = (int) (image_width * density_global);

							((RelativeLayout)avatarContainer2.getChildAt(i)).getChildAt(j).setLayoutParams(params);
							((RelativeLayout)avatarContainer2.getChildAt(i)).getChildAt(j).setLayerType(View.LAYER_TYPE_HARDWARE, null);
						}
					}


				}
				else if(avatarContainer2.getChildAt(i) instanceof FrameLayout) {

					for(int j=0;j<((FrameLayout)avatarContainer2.getChildAt(i)).getChildCount();j++) {
						if (((FrameLayout)avatarContainer2.getChildAt(i)).getChildAt(j) instanceof ImageView) {

							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((FrameLayout)avatarContainer2.getChildAt(i)).getChildAt(j).getLayoutParams();
							params.width = (int) (image_width * density_global);
							params.height = (int) (image_width * density_global);

							((FrameLayout)avatarContainer2.getChildAt(i)).getChildAt(j).setLayoutParams(params);
							((FrameLayout)avatarContainer2.getChildAt(i)).getChildAt(j).setLayerType(View.LAYER_TYPE_HARDWARE, null);
						}
					}


				}
			}


			// This cast requires avatarContainer2 to sit in a RelativeLayout. It is not caught
			// here.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarContainer2.getLayoutParams();
			params.width = (int) (image_width * density_global);
			params.height = (int) (image_width * density_global);

			avatarContainer2.setLayoutParams(params);

			// Scale from a 400-unit design square to pixels. For example, image_width 200 at
			// density 2 gives 400 px and scaleX 1.0.
			float scaleX = image_width * density_global / 400f;


			// Each value must be a JSONObject with numeric top, left, width and height, all as
			// percentages of the side. Keys matching no branch are ignored, and matching ignores
			// case. A JSONException skips only that key.
			for(Iterator<String> iter = imageDataObject.keys(); iter.hasNext();) {

				String key1 = iter.next();

					try {
						JSONObject keyObject = (JSONObject) imageDataObject.get(key1);
						ImageView imageView =  null;

						if(key1.equalsIgnoreCase("hairBG")){
							imageView = hairBG2;
						}else if(key1.equalsIgnoreCase("neck")){
							imageView = neck2;
						}else if(key1.equalsIgnoreCase("eyeSocketWiden")){
							imageView = eyeSocketWiden2;
						}else if(key1.equalsIgnoreCase("frown")){
							imageView = wrinkleDisturbed2;
						}
						else if(key1.equalsIgnoreCase("clothes")){

							// The same box is applied to the imageItem inside every child. That
							// imageItem must have RelativeLayout params. Any failure stops the
							// remaining children of this container, but the other keys still run.
							try {
								for(int i =0;i<clothesContainer.getChildCount();i++) {
									View view = clothesContainer.getChildAt(i);

									RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) view.findViewById(R.id.imageItem).getLayoutParams();
									// 0.5 * scaleX * top * 8 equals top percent of the side. With
									// a 400 px side, top 10 gives 0.5 * 1 * 80 = 40 px, which is
									// 10% of 400.
									params1.topMargin = (int) (0.5f * scaleX * (keyObject.getDouble("top") * maxTimeCounter / 100));
									params1.leftMargin = (int) (0.5f * scaleX * (keyObject.getDouble("left") * maxTimeCounter / 100));
									params1.width = (int) (keyObject.getDouble("width") / 100 * image_width * density_global);
									params1.height = (int) (keyObject.getDouble("height") / 100 * image_width * density_global);


									view.findViewById(R.id.imageItem).setLayoutParams(params1);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}


						}else if(key1.equalsIgnoreCase("nose")){
							imageView = nose2;
						}else if(key1.equalsIgnoreCase("glasses")){

							try {
								for(int i =0;i<glassesContainer.getChildCount();i++) {
									View view = glassesContainer.getChildAt(i);

									RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) view.findViewById(R.id.imageItem).getLayoutParams();
									params1.topMargin = (int) (0.5f * scaleX * (keyObject.getDouble("top") * maxTimeCounter / 100));
									params1.leftMargin = (int) (0.5f * scaleX * (keyObject.getDouble("left") * maxTimeCounter / 100));
									params1.width = (int) (keyObject.getDouble("width") / 100 * image_width * density_global);
									params1.height = (int) (keyObject.getDouble("height") / 100 * image_width * density_global);


									view.findViewById(R.id.imageItem).setLayoutParams(params1);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}


						}else if(key1.equalsIgnoreCase("openLipCutOutShadow")){

							imageView = openLipCutOutShadow2;

						}else if(key1.equalsIgnoreCase("openLipCutOut")){

							imageView = openLipCutOut2;

						}else if(key1.equalsIgnoreCase("faceCutOutTop")){

							imageView = faceCutOutTop2;

							// the face shadow takes the same position data as the top cut-out
							try {
								FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) faceShadow2.getLayoutParams();
								params1.topMargin = (int) (0.5f * scaleX * (keyObject.getDouble("top") * maxTimeCounter / 100));
								params1.leftMargin = (int) (0.5f * scaleX * (keyObject.getDouble("left") * maxTimeCounter / 100));
								params1.width = (int) (keyObject.getDouble("width") / 100 * image_width * density_global);
								params1.height = (int) (keyObject.getDouble("height") / 100 * image_width * density_global);


								faceShadow2.setLayoutParams(params1);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}else if(key1.equalsIgnoreCase("chin")){

							imageView = chin2;

						}else if(key1.equalsIgnoreCase("chinShadow")){

							imageView = chinShadow2;

						}else if(key1.equalsIgnoreCase("leftEye")){

							imageView = leftEye2;

						}
						else if(key1.equalsIgnoreCase("rightEye")){

							imageView = rightEye2;

						}
						else if(key1.equalsIgnoreCase("eyeSocket")){

							imageView = eyeSocket2;

						}
						else if(key1.equalsIgnoreCase("closedEyes")){

							imageView = closedEyes2;

						}
						else if(key1.equalsIgnoreCase("leftBrow")){

							imageView = leftBrow2;

						}
						else if(key1.equalsIgnoreCase("rightBrow")){

							imageView = rightBrow2;

						}
						else if(key1.equalsIgnoreCase("tongue")){

							imageView = tongue2;

						}
						else if(key1.equalsIgnoreCase("bottomTeeth")){

							imageView = bottomTeeth2;

						}
						else if(key1.equalsIgnoreCase("upperteethShadow")){

							imageView = upperteethShadow2;

						}else if(key1.equalsIgnoreCase("topTeeth")){

							imageView = topTeeth2;

						}else if(key1.equalsIgnoreCase("openLips")){

							imageView = openLips2;

						}
						else if(key1.equalsIgnoreCase("smileLips")){

							// smileLips places both smileLips2, through the shared block below,
							// and every item in smileLipsContainer.
							imageView = smileLips2;

							try {
								for(int i =0;i<smileLipsContainer.getChildCount();i++) {
									View view = smileLipsContainer.getChildAt(i);

									RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) view.findViewById(R.id.imageItem).getLayoutParams();
									params1.topMargin = (int) (0.5f * scaleX * (keyObject.getDouble("top") * maxTimeCounter / 100));
									params1.leftMargin = (int) (0.5f * scaleX * (keyObject.getDouble("left") * maxTimeCounter / 100));
									params1.width = (int) (keyObject.getDouble("width") / 100 * image_width * density_global);
									params1.height = (int) (keyObject.getDouble("height") / 100 * image_width * density_global);


									view.findViewById(R.id.imageItem).setLayoutParams(params1);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else if(key1.equalsIgnoreCase("aaLips")){

							imageView = aaLips2;

						}
						else if(key1.equalsIgnoreCase("extendedChin")){

							imageView = extendedChin2;

						}
						else if(key1.equalsIgnoreCase("eyeWhite")){
							imageView = eyeWhite2;
						}
						else if(key1.equalsIgnoreCase("hairForeground")){
							imageView = hairForeground;
						}

						// This is the shared placement for every key that picked a single view.
						// Those views must have FrameLayout params.
						if(imageView!=null) {

							FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) imageView.getLayoutParams();
							params1.topMargin = (int) (0.5f * scaleX * (keyObject.getDouble("top") * maxTimeCounter / 100));
							params1.leftMargin = (int) (0.5f * scaleX * (keyObject.getDouble("left") * maxTimeCounter / 100));
							params1.width = (int) (keyObject.getDouble("width") / 100 * image_width * density_global);
							params1.height = (int) (keyObject.getDouble("height") / 100 * image_width * density_global);


							imageView.setLayoutParams(params1);
						}


					} catch (JSONException e) {
						e.printStackTrace();
					}



			}


			// The inner containers get the same square as avatarContainer2, so the percentages
			// above refer to the same side.
			FrameLayout.LayoutParams hairLayersLayoutParams =   (FrameLayout.LayoutParams)hairLayers2.getLayoutParams();
			hairLayersLayoutParams.width =  (int)(image_width*density_global);
			hairLayersLayoutParams.height = (int)(image_width*density_global);

			hairLayers2.setLayoutParams(hairLayersLayoutParams);

			FrameLayout.LayoutParams chinContainerLayoutParams =   (FrameLayout.LayoutParams)chinContainer2.getLayoutParams();
			chinContainerLayoutParams.width =  (int)(image_width*density_global);
			chinContainerLayoutParams.height = (int)(image_width*density_global);

			chinContainer2.setLayoutParams(chinContainerLayoutParams);


			FrameLayout.LayoutParams faceElementsLayoutParams =   (FrameLayout.LayoutParams)faceElements2.getLayoutParams();
			faceElementsLayoutParams.width =  (int)(image_width*density_global);
			faceElementsLayoutParams.height = (int)(image_width*density_global);

			faceElements2.setLayoutParams(faceElementsLayoutParams);

			FrameLayout.LayoutParams faceContainerLayoutParams =   (FrameLayout.LayoutParams)faceContainer2.getLayoutParams();
			faceContainerLayoutParams.width =  (int)(image_width*density_global);
			faceContainerLayoutParams.height = (int)(image_width*density_global);

			faceContainer2.setLayoutParams(faceContainerLayoutParams);


			FrameLayout.LayoutParams openLipContainerLayoutParams =   (FrameLayout.LayoutParams)openLipContainer.getLayoutParams();
			openLipContainerLayoutParams.width =  (int)(image_width*density_global);
			openLipContainerLayoutParams.height = (int)(image_width*density_global);

			openLipContainer.setLayoutParams(openLipContainerLayoutParams);



			try {
				customElementsContainer =  (FrameLayout)outerCont.findViewById(R.id.customElementsContainer);
				FrameLayout.LayoutParams customElementsContainerLayoutParams =   (FrameLayout.LayoutParams)customElementsContainer.getLayoutParams();
				customElementsContainerLayoutParams.width =  (int)(image_width*density_global);
				customElementsContainerLayoutParams.height = (int)(image_width*density_global);

				customElementsContainer.setLayoutParams(customElementsContainerLayoutParams);


				// Each value is an array of objects. Only "replace" entries with a non-empty
				// image1 are used, and only when imageBitmaps has a map for that key.
				if(friendExpressionMappings !=null) {
					// A return here or below leaves the whole method, so the avatar is never shown
					// and no animation starts.
					if(imageBitmaps == null){
						return;
					}
					for (Iterator<String> iter = friendExpressionMappings.keys(); iter.hasNext(); ) {

						String key1 = iter.next();
						JSONArray jsonArray = friendExpressionMappings.optJSONArray(key1);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject tempObjext = jsonArray.getJSONObject(i);
							if (tempObjext.has("replace")) {

								JSONArray replaceArray = tempObjext.optJSONArray("replace");
								if (replaceArray != null) {
									for(int m=0;m<replaceArray.length();m++) {
										if(imageBitmaps == null){
											return;
										}
										JSONObject tp = replaceArray.optJSONObject(m);

										if(tp!=null && CAUtility.isValidString(tp.optString("image1"))){

											HashMap<String,Bitmap> tempHashMap = imageBitmaps.get(key1);
											if(tempHashMap != null) {
												Bitmap mBitmap = tempHashMap.get(tp.optString("image1"));
												if("newElement".equalsIgnoreCase(tp.optString("image1"))) {
													// The index is written into the mapping entry
													// itself. It equals the view's position in
													// customViews, so the third new element gets index
													// 2.
													tp.put("index", flocks.size());

													// Passing the container without attaching gives the
													// inflated root FrameLayout params, which the cast
													// below relies on.
													View v = LayoutInflater.from(mActivity).inflate(R.layout.conv_avatar_custom_image, customElementsContainer, false);
													ImageView imageView = (ImageView)v.findViewById(R.id.image);
													imageView.setImageBitmap(mBitmap);

													imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
													customElementsContainer.addView(imageView);
													FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) imageView.getLayoutParams();

													// Without a width, top and left are design units:
													// top "40" at scaleX 1 gives 20 px. With a width
													// they are percentages as above. The values must be
													// whole-number text.
													params1.topMargin= (int) (0.5f*Integer.parseInt(replaceArray.getJSONObject(m).getString("top"))*scaleX);
													params1.leftMargin= (int) (0.5f*Integer.parseInt(replaceArray.getJSONObject(m).getString("left"))*scaleX);

													int myWidth = (int) (image_width*density_global);
													int myHeight = (int) (image_width*density_global);

													if(replaceArray.getJSONObject(m).has("width")){
														params1.topMargin= (int) (Integer.parseInt(replaceArray.getJSONObject(m).getString("top"))*maxTimeCounter/100*0.5f*scaleX);
														params1.leftMargin= (int) (Integer.parseInt(replaceArray.getJSONObject(m).getString("left"))*maxTimeCounter/100*0.5f*scaleX);
														myWidth = (int)(Integer.parseInt(replaceArray.getJSONObject(m).getString("width"))/100*image_width*density_global);
														myHeight = (int)(Integer.parseInt(replaceArray.getJSONObject(m).getString("height"))/100*image_width*density_global);
													}

													// A computed size of zero or less leaves the size
													// from the inflated layout in place.
													if(myWidth > 0){
														params1.width = myWidth;
													}
													if(myHeight > 0){
														params1.height = myHeight;
													}
													imageView.setLayoutParams(params1);
													customViews.add(imageView);
													flocks.add(flocks.size());

												}

												// Every usable replace entry is recorded here, not
												// only the ones that created a view.
												appliedReplacements.add(replaceArray.getJSONObject(m));
											}
										}
									}
									tempObjext.put("replace",replaceArray);
									jsonArray.put(i,tempObjext);
								}
							}
						}
					}
				}

				// Each value is an array of arrays. Element 1 is a code, and element 2 is
				// overwritten with the faceDownData entry for that code in upper case.
				for (Iterator<String> iter = accessoryConfigData.keys(); iter.hasNext(); ) {

					String key1 = iter.next();
					JSONArray jsonArray = accessoryConfigData.optJSONArray(key1);

					for (int i = 0; i < jsonArray.length(); i++) {

						JSONArray newObject = jsonArray.optJSONArray(i);

						// Some codes are folded before lookup. For example, ["x","ay"] becomes
						// ["x","EY",faceDownData.EY]. The folded results are never folded again,
						// so a repeated call leaves the entries as they are.
						if(newObject.getString(1).equalsIgnoreCase("AY")){
							newObject.put(1,"EY");
						}
						if(newObject.getString(1).equalsIgnoreCase("UW")){
							newObject.put(1,"UH");
						}
						if(newObject.getString(1).equalsIgnoreCase("AX")){
							newObject.put(1,"AH");
						}
						if(newObject.getString(1).equalsIgnoreCase("AW")){
							newObject.put(1,"AH");
						}
						if(newObject.getString(1).equalsIgnoreCase("OY")){
							newObject.put(1,"OW");
						}
						// A code with no entry throws here. That ends the accessory pass at the
						// catch below, but the avatar is still shown.
						JSONObject tr = faceDownData.getJSONObject(newObject.getString(1).toUpperCase());


						newObject.put(2,tr);


					}


				}

			} catch (JSONException e) {
				e.printStackTrace();
			}


		outerCont.setVisibility(View.VISIBLE);


		// The neutral face is applied at once. In a CALesson it is applied again at 1000 ms and
		// 1500 ms.
		neutralSmile();

			if(mActivity instanceof CALesson) {
				outerCont.postDelayed(new Runnable() {
					@Override
					public void run() {
						neutralSmile();
						outerCont.postDelayed(new Runnable() {
							@Override
							public void run() {
								neutralSmile();
							}
						}, 500);
					}
				}, 1000);
			}

		startBlinking();
		startRandomMovement();

			try {

				// The flag and the background are set before the cast below. Outside a CALesson
				// the cast throws and is caught, so no audio plays but the avatar still counts as
				// loaded.
				isAvatarLoaded = true;
				if(rootView != null){
					rootView.findViewById(R.id.avatarBG).setVisibility(View.VISIBLE);
				}

				((CALesson) mActivity).playAudioFile();

			} catch (Exception e) {
				if(CAUtility.isDebugModeOn)
					e.printStackTrace();
			}


	}
	}
