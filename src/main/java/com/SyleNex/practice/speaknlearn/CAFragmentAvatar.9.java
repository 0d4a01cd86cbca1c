package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAFragmentAvatar extends CAFragment {

	public FrameLayout faceElements2;
	public FrameLayout faceContainer2;
	public FrameLayout hairLayers2;
	public FrameLayout avatarContainer2;
	public FrameLayout chinContainer2;
	public FrameLayout clothesContainer;
	public FrameLayout glassesContainer;
	public FrameLayout smileLipsContainer;
	public FrameLayout openLipContainer;
	public ImageView hairBG2;
	public ImageView wrinkleDisturbed2;
	public ImageView neck2;
	public ImageView eyeSocketWiden2;
	public ImageView nose2;
	public ImageView openLipCutOut2;
	public ImageView faceCutOutTop2;
	public ImageView chin2;
	public ImageView chinShadow2;
	public ImageView leftEye2;
	public ImageView rightEye2;
	public ImageView eyeSocket2;
	public ImageView closedEyes2;
	public ImageView leftBrow2;
	public ImageView rightBrow2;
	public ImageView tongue2;
	public ImageView bottomTeeth2;
	public ImageView topTeeth2;
	public ImageView openLips2;
	public ImageView smileLips2, openLipCutOutShadow2;
	public ImageView aaLips2, extendedChin2, eyeWhite2, hairForeground, upperteethShadow2, faceShadow2;
	public float image_width ;
	public float density_global ;
	
	public JSONObject imageDataObject = new JSONObject();
	
	public ArrayList<HashMap<String, Bitmap>> bitmapCacheList = new ArrayList<HashMap<String, Bitmap>>();
	public RelativeLayout outerCont;
	public Activity mActivity;
	public ArrayList<ImageView> avatarImageViews = new ArrayList<ImageView>();
	public ArrayList<Integer> customElementIndices = new ArrayList<Integer>();
	public ArrayList<JSONObject> avatarDataList = new ArrayList<JSONObject>();
	public FrameLayout customElementsContainer;
	public int avatarIndex = 0;
	public String imagesFolderPath = "/Advance Conversation Game/images/";
	public JSONArray expressionMappings;
	public JSONArray phoneMappings;
	public JSONObject customData;
	public int baseSize = 800;
	
	/**
	 * Lays out the avatar as a square of image_width * density_global pixels and positions each
	 * part from imageDataObject. It then loads the expression replacement bitmaps and custom
	 * elements, rewrites phoneMappings with customData, and finally shows the avatar and starts
	 * blinking and movement. The views, outerCont, mActivity, expressionMappings, phoneMappings
	 * and customData must already be set.
	 */
	public void setAvatarLayout2() {
		// Same early exit as below. Nothing is sized or shown when the cache list is null.
		if(bitmapCacheList == null)
			return;
		
		// Every direct ImageView, and every ImageView one level inside a RelativeLayout or
		// FrameLayout child, becomes the full square. Deeper views are left alone.
		for (int i = 0; i < avatarContainer2.getChildCount(); i++) {
			
			if (avatarContainer2.getChildAt(i) instanceof ImageView) {
				FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) avatarContainer2.getChildAt(i).getLayoutParams();
				params2.width = (int) (image_width * density_global);
				params2.height = (int) (image_width * density_global);
				avatarContainer2.getChildAt(i).setLayoutParams(params2);
				avatarContainer2.getChildAt(i).setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else if (avatarContainer2.getChildAt(i) instanceof RelativeLayout) {
				for (int j = 0; j < ((RelativeLayout) avatarContainer2.getChildAt(i)).getChildCount(); j++) {
					if (((RelativeLayout) avatarContainer2.getChildAt(i)).getChildAt(j) instanceof ImageView) {
						RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) ((RelativeLayout) avatarContainer2.getChildAt(i)).getChildAt(j).getLayoutParams();
						params2.width = (int) (image_width * density_global);
						params2.height = (int) (image_width * density_global);
						((RelativeLayout) avatarContainer2.getChildAt(i)).getChildAt(j).setLayoutParams(params2);
						((RelativeLayout) avatarContainer2.getChildAt(i)).getChildAt(j).setLayerType(View.LAYER_TYPE_HARDWARE, null);
					}
				}
			} else if (avatarContainer2.getChildAt(i) instanceof FrameLayout) {
				for (int j = 0; j < ((FrameLayout) avatarContainer2.getChildAt(i)).getChildCount(); j++) {
					if (((FrameLayout) avatarContainer2.getChildAt(i)).getChildAt(j) instanceof ImageView) {
						FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) ((FrameLayout) avatarContainer2.getChildAt(i)).getChildAt(j).getLayoutParams();
						params2.width = (int) (image_width * density_global);
						params2.height = (int) (image_width * density_global);
						((FrameLayout) avatarContainer2.getChildAt(i)).getChildAt(j).setLayoutParams(params2);
						((FrameLayout) avatarContainer2.getChildAt(i)).getChildAt(j).setLayerType(View.LAYER_TYPE_HARDWARE, null);
					}
				}
			}
		}
		
		// In ConversationVideoGame the outer container keeps its layout size. Only its children
		// are resized.
		if(!(mActivity instanceof ConversationVideoGame)) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarContainer2.getLayoutParams();
			params.width = (int) (image_width * density_global);
			params.height = (int) (image_width * density_global);
			avatarContainer2.setLayoutParams(params);
		}
		
		// Scale maps the 400-unit reference square onto the rendered square. For example,
		// image_width 200 and density 2 give a 400 px square and a scale of 1.0. Placement then
		// computes top% * baseSize/100 * 0.5 * scale, so top 25 gives 25*8*0.5*1 = 100 px, which
		// is a quarter of the rendered square. Margins and sizes are therefore both percentages of
		// the final square side.
		float scale = image_width*density_global/400.0f;
		
		for (Iterator iterator = imageDataObject.keys(); iterator.hasNext();) {
			String key = (String) iterator.next();
			try {
				// A JSONException for one key (missing top, left, width or height) skips only that
				// key. Keys are independent, so iteration order does not matter.
				JSONObject data = (JSONObject) imageDataObject.get(key);
				View image = null;
				if (key.equalsIgnoreCase("hairBG"))
					image = hairBG2;
				else if (key.equalsIgnoreCase("neck"))
					image = neck2;
				else if (key.equalsIgnoreCase("eyeSocketWiden"))
					image = eyeSocketWiden2;
				else if (key.equalsIgnoreCase("frown"))
					image = wrinkleDisturbed2;
				else if (key.equalsIgnoreCase("nose"))
					image = nose2;
				else if (key.equalsIgnoreCase("openLipCutOutShadow"))
					image = openLipCutOutShadow2;
				else if (key.equalsIgnoreCase("openLipCutOut"))
					image = openLipCutOut2;
				else if (key.equalsIgnoreCase("faceCutOutTop")) {
					image = faceCutOutTop2;
					// The face shadow takes the same placement as the top cut-out
					try {
						// Caught here so a failure on the shadow still lets faceCutOutTop itself
						// be placed.
						FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) faceShadow2.getLayoutParams();
						params2.topMargin = (int) (data.getDouble("top") * baseSize/100 * 0.5f *  scale);

						params2.leftMargin = (int) (data.getDouble("left") * baseSize/100 * 0.5f * scale);

						params2.width = (int) (data.getDouble("width")/100 * image_width * density_global);
						params2.height =(int) (data.getDouble("height")/100 * image_width * density_global);
						faceShadow2.setLayoutParams(params2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (key.equalsIgnoreCase("chin"))
					image = chin2;
				else if (key.equalsIgnoreCase("chinShadow"))
					image = chinShadow2;
				else if (key.equalsIgnoreCase("leftEye"))
					image = leftEye2;
				else if (key.equalsIgnoreCase("rightEye"))
					image = rightEye2;
				else if (key.equalsIgnoreCase("eyeSocket"))
					image = eyeSocket2;
				else if (key.equalsIgnoreCase("closedEyes"))
					image = closedEyes2;
				else if (key.equalsIgnoreCase("leftBrow"))
					image = leftBrow2;
				else if (key.equalsIgnoreCase("rightBrow"))
					image = rightBrow2;
				else if (key.equalsIgnoreCase("tongue"))
					image = tongue2;
				else if (key.equalsIgnoreCase("bottomTeeth"))
					image = bottomTeeth2;
				else if (key.equalsIgnoreCase("upperteethShadow"))
					image = upperteethShadow2;
				else if (key.equalsIgnoreCase("topTeeth"))
					image = topTeeth2;
				else if (key.equalsIgnoreCase("openLips"))
					image = openLips2;
				else if (key.equalsIgnoreCase("clothes")) {
					try {
						for(int j = 0; j < clothesContainer.getChildCount(); j++) {
							image = clothesContainer.getChildAt(j);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.findViewById(R.id.imageItem).getLayoutParams();
							params.topMargin = (int) (data.getDouble("top") * baseSize/100 * 0.5f * scale);
							params.leftMargin = (int) (data.getDouble("left") * baseSize/100 * 0.5f * scale);
							params.width = (int) (data.getDouble("width")/100 * image_width * density_global);
							params.height =(int) (data.getDouble("height")/100 * image_width * density_global);
							image.findViewById(R.id.imageItem).setLayoutParams(params);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Children were already placed through their own imageItem. Clearing image
					// skips the FrameLayout placement below, which would apply to the last child.
					image = null;
				} else if (key.equalsIgnoreCase("glasses")) {
					try {
						for(int j = 0; j < glassesContainer.getChildCount(); j++) {
							image = glassesContainer.getChildAt(j);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.findViewById(R.id.imageItem).getLayoutParams();
							params.topMargin = (int) (data.getDouble("top") * baseSize/100 * 0.5f * scale);
							params.leftMargin = (int) (data.getDouble("left") * baseSize/100 * 0.5f * scale);
							params.width = (int) (data.getDouble("width")/100 * image_width * density_global);
							params.height =(int) (data.getDouble("height")/100 * image_width * density_global);
							image.findViewById(R.id.imageItem).setLayoutParams(params);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					image = null;
				} else if (key.equalsIgnoreCase("smileLips")) {
					// The lips image itself is placed below as well
					image = smileLips2;
					// Every child of smileLipsContainer gets the same box as the smile lips image.
					try {
						for(int j = 0; j < smileLipsContainer.getChildCount(); j++) {
							View child = smileLipsContainer.getChildAt(j);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.findViewById(R.id.imageItem).getLayoutParams();
							params.topMargin = (int) (data.getDouble("top") * baseSize/100 * 0.5f * scale);
							params.leftMargin = (int) (data.getDouble("left") * baseSize/100 * 0.5f * scale);
							params.width = (int) (data.getDouble("width")/100 * image_width * density_global);
							params.height =(int) (data.getDouble("height")/100 * image_width * density_global);
							child.findViewById(R.id.imageItem).setLayoutParams(params);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (key.equalsIgnoreCase("aaLips"))
					image = aaLips2;
				else if (key.equalsIgnoreCase("extendedChin"))
					image = extendedChin2;
				else if (key.equalsIgnoreCase("eyeWhite"))
					image = eyeWhite2;
				else if (key.equalsIgnoreCase("hairForeground"))
					image = hairForeground;
				
				
				// Keys with no matching view are ignored.
				if (image == null)
					continue;
				
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
				params.topMargin = (int) (data.getDouble("top") * baseSize/100 * 0.5f *  scale);

				params.leftMargin = (int) (data.getDouble("left") * baseSize/100 * 0.5f * scale);

				params.width = (int) (data.getDouble("width")/100 * image_width * density_global);
				params.height =(int) (data.getDouble("height")/100 * image_width * density_global);
				image.setLayoutParams(params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// These layer containers are always the full square, matching the child images inside
		// them.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hairLayers2.getLayoutParams();
		params.width = (int) (image_width * density_global);
		params.height = (int) (image_width * density_global);
		hairLayers2.setLayoutParams(params);
		
		params = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
		params.width = (int) (image_width * density_global);
		params.height = (int) (image_width * density_global);
		chinContainer2.setLayoutParams(params);
		
		params = (FrameLayout.LayoutParams) faceElements2.getLayoutParams();
		params.width = (int) (image_width * density_global);
		params.height = (int) (image_width * density_global);
		faceElements2.setLayoutParams(params);
		
		params = (FrameLayout.LayoutParams) faceContainer2.getLayoutParams();
		params.width = (int) (image_width * density_global);
		params.height = (int) (image_width * density_global);
		faceContainer2.setLayoutParams(params);
		
		params = (FrameLayout.LayoutParams) openLipContainer.getLayoutParams();
		params.width = (int) (image_width * density_global);
		params.height = (int) (image_width * density_global);
		openLipContainer.setLayoutParams(params);
		
		try {
			// This container is looked up from outerCont on every call, replacing any earlier
			// reference.
			customElementsContainer = outerCont.findViewById(R.id.customElementsContainer);
			params = (FrameLayout.LayoutParams) customElementsContainer.getLayoutParams();
			params.width = (int) (image_width * density_global);
			params.height = (int) (image_width * density_global);
			customElementsContainer.setLayoutParams(params);
			
			// A null cache list ends setup here, before visibility, smiling, blinking and movement
			// are started.
			if(bitmapCacheList == null)
				return;
			
			for(int i = 0; i < expressionMappings.length(); i++) {
				if(bitmapCacheList == null)
					return;
				// This adds one cache map per expression mapping, so get(i) lines up with
				// expressionMappings only if the list was empty on entry. Otherwise get(i) lands
				// on an earlier map.
				bitmapCacheList.add(new HashMap<String, Bitmap>());
				for(int j = 0; j < expressionMappings.getJSONArray(i).length(); j++) {
					JSONObject ele = expressionMappings.getJSONArray(i).getJSONObject(j);
					if(ele.has("replace")) {
						JSONArray replaceArray = ele.getJSONArray("replace");
						for(int k = 0; k < replaceArray.length(); k++) {
							Bitmap image = null;
							try {
								String imagePathFile = mActivity.getFilesDir()+imagesFolderPath+replaceArray.getJSONObject(k).getString("image2")+".png";
								if(replaceArray.getJSONObject(k).has("expressions")) {
									// With "expressions", the file is the base part's "images"
									// name with the expression suffix inserted before ".png".
									// Without it, the file is image2 plus ".png".
									imagePathFile = mActivity.getFilesDir()+imagesFolderPath+imageDataObject.getJSONObject(replaceArray.getJSONObject(k).getString("image1")).getString("images").replaceAll(".png", replaceArray.getJSONObject(k).getString("expressions")+".png");
								}
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = false;
								options.inDither = false;
								options.inPurgeable = true;
								options.inInputShareable = true;
								options.inTempStorage = new byte[16 * 1024];

								// Getting the image
								File filepath  = new File(imagePathFile);
								FileInputStream fi = new FileInputStream(filepath);
								image = BitmapFactory.decodeStream(fi, null, options);
								// If reading or decoding fails, nothing is cached for image1 and
								// image stays null. A newElement entry below still gets a view,
								// with no bitmap.
								bitmapCacheList.get(i).put(replaceArray.getJSONObject(k).getString("image1"), image);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if(replaceArray.getJSONObject(k).getString("image1").equalsIgnoreCase("newElement")) {
								// "index" is written into the mapping entry itself. It equals the
								// number of custom elements added before this one, and matches the
								// value appended to customElementIndices below.
								replaceArray.getJSONObject(k).put("index", customElementIndices.size());
								LayoutInflater inflater = LayoutInflater.from(mActivity);
								View inflatedChild = inflater.inflate(R.layout.conv_avatar_custom_image, customElementsContainer, false);
								ImageView imageItem = inflatedChild.findViewById(R.id.image);
								imageItem.setImageBitmap(image);
								imageItem.setLayerType(View.LAYER_TYPE_HARDWARE, null);
								customElementsContainer.addView(imageItem);
								
								FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) imageItem.getLayoutParams();
								// Entries without a "width" give top and left in 800-based units,
								// which are halved and then scaled. For example, top 200 at scale
								// 1 gives 100 px. Width and height default to the full square.
								params2.topMargin = (int) (Integer.parseInt(replaceArray.getJSONObject(k).getString("top")) * 0.5f * scale);
								params2.leftMargin = (int) (Integer.parseInt(replaceArray.getJSONObject(k).getString("left")) * 0.5f * scale);
								int width = (int) (image_width * density_global);
								int height = (int) (image_width * density_global);
								if(replaceArray.getJSONObject(k).has("width")){
									// With a "width", all four values are percentages, as for the
									// named parts above. top*800 is always divisible by 100, so
									// the int division loses nothing.
									params2.topMargin = (int) (Integer.parseInt(replaceArray.getJSONObject(k).getString("top")) * baseSize/100 * 0.5f * scale);
									params2.leftMargin = (int) (Integer.parseInt(replaceArray.getJSONObject(k).getString("left")) * baseSize/100 * 0.5f * scale);
									width = (int) (Integer.parseInt(replaceArray.getJSONObject(k).getString("width"))/100f * image_width * density_global);
									height = (int) (Integer.parseInt(replaceArray.getJSONObject(k).getString("height"))/100f * image_width * density_global);
								}
								// A zero or negative computed size keeps whatever size the
								// inflated params already had.
								if(width > 0)
									params2.width = (int) (width);
								if(height > 0)
									params2.height = (int) (height);
								imageItem.setLayoutParams(params2);
								avatarImageViews.add(imageItem);
								customElementIndices.add(customElementIndices.size());
							}
							
							// Every replace entry, custom or not, is appended in the order found,
							// so avatarDataList order follows expressionMappings order.
							avatarDataList.add(replaceArray.getJSONObject(k));
						}
						ele.put("replace", replaceArray);
						expressionMappings.getJSONArray(i).put(j, ele);
					}
				}
			}
			
			System.out.println("morgann extraAssetsArray:"+avatarDataList.size());
			System.out.println("morgann FriendExpressionMappings:"+expressionMappings.toString());
			System.out.println("morgann FriendPhoneMappings;"+phoneMappings.toString());
			for (int i = 0; i < phoneMappings.length(); i++) {
				for (int j = 0; j < phoneMappings.getJSONArray(i).length(); j++) {
					// Each of these codes is folded onto another code before the customData
					// lookup. The checks run in sequence on the updated value.
					if(phoneMappings.getJSONArray(i).getJSONArray(j).getString(1).equalsIgnoreCase("AY"))
						phoneMappings.getJSONArray(i).getJSONArray(j).put(1, "EY");
					if(phoneMappings.getJSONArray(i).getJSONArray(j).getString(1).equalsIgnoreCase("UW"))
						phoneMappings.getJSONArray(i).getJSONArray(j).put(1, "UH");
					if(phoneMappings.getJSONArray(i).getJSONArray(j).getString(1).equalsIgnoreCase("AX"))
						phoneMappings.getJSONArray(i).getJSONArray(j).put(1, "AH");
					if(phoneMappings.getJSONArray(i).getJSONArray(j).getString(1).equalsIgnoreCase("AW"))
						phoneMappings.getJSONArray(i).getJSONArray(j).put(1, "AH");
					if(phoneMappings.getJSONArray(i).getJSONArray(j).getString(1).equalsIgnoreCase("OY"))
						phoneMappings.getJSONArray(i).getJSONArray(j).put(1, "OW");
					// Slot 2 becomes the customData entry for the folded, upper-cased code. If
					// customData has no such key, getJSONObject throws, and the outer catch skips
					// all remaining phone entries. The method still goes on to show the avatar.
					phoneMappings.getJSONArray(i).getJSONArray(j).put(2, customData.getJSONObject(phoneMappings.getJSONArray(i).getJSONArray(j).getString(1).toUpperCase()));
					try {
						System.out.println("morgann phonesMappingJSON:"+i+"/"+j+"/ "+customData.has(phoneMappings.getJSONArray(i).getJSONArray(j).getString(1).toUpperCase())+"/"+customData.getJSONObject(phoneMappings.getJSONArray(i).getJSONArray(j).getString(1).toUpperCase())+" / "+phoneMappings.getJSONArray(i).getJSONArray(j).getString(1).toUpperCase());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The second avatar (index 1) is shown after one second and reports secondAvatarLoaded to
		// its activity. Any other index is shown at once.
		if(avatarIndex == 1) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					outerCont.setVisibility(View.VISIBLE);
					if(mActivity instanceof ConversationGameAvatarNew){
						((ConversationGameAvatarNew)mActivity).secondAvatarLoaded();
					} else if(mActivity instanceof ConversationVideoGame){
						((ConversationVideoGame)mActivity).secondAvatarLoaded();
						neutralSmile();
					}
				}
			}, 1*1000);
		} else
			outerCont.setVisibility(View.VISIBLE);
		// This runs immediately for either index. In ConversationVideoGame the second avatar gets
		// another call once it is shown.
		neutralSmile();
		
		// In lessons the neutral smile is reapplied at 1 s and again at 1.5 s.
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
	}
}
