/*
 * Runs a drawing screen built around a DrawingView, which can be seeded with an image named by the
 * launching intent. The draw, highlight and erase buttons switch the shared highlightMode flag and
 * the view's alpha, color and brush size. Draw and highlight also slide the color and brush plates
 * in or out. paintClicked and brushChoose read a color or size from the tapped view's tag. Saving
 * returns a file URI with RESULT_OK and finishes. Back closes an open plate first, and otherwise
 * saves the bitmap and asks whether to keep or discard the drawing.
 */
package com.SyleNex.practice.dictionary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.DrawingView;
import com.SyleNex.common.views.TranslateAnim;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.helloenglish.ielts.R;

public class DrawingActivity extends CAActivity {
    public LinearLayout bottomBar;

    public LinearLayout plateContainer;
    public LinearLayout colorPlate;
    public LinearLayout brushPlate;
    public DrawingView drawingView;

    /**
     * Filled in onCreate from integer resources; only mediumBrushSize is applied in this class, as
     * the starting size and the eraser size.
     */
    public float smallBrushSize, mediumBrushSize, largeBrushSize;

    /**
     * paintClicked reads this so that a newly picked color keeps alpha 100 while highlighting and
     * 255 otherwise.
     */
    public boolean highlightMode = false;

    /**
     * The tag must parse as a float, or parseFloat throws NumberFormatException. A tag of "20"
     * sets both the current and the last brush size to 20.0, and paintClicked later restores that
     * last size. Every child of brushPlate must be a RelativeLayout whose first child is an
     * ImageView. All such indicators are hidden, then only the tapped one is shown.
     */
    public void brushChoose(View view) {
        drawingView.setErase(false);
        drawingView.setBrushSize(Float.parseFloat(view.getTag().toString()));
        drawingView.setLastBrushSize(Float.parseFloat(view.getTag().toString()));
        for (int i = 0; i < brushPlate.getChildCount(); i++) {
            ((ImageView)((RelativeLayout)brushPlate.getChildAt(i)).getChildAt(0)).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
            ((ImageView)((RelativeLayout)brushPlate.getChildAt(i)).getChildAt(0)).setVisibility(View.GONE);
        }
        ((ImageView)((RelativeLayout)view).getChildAt(0)).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        ((ImageView)((RelativeLayout)view).getChildAt(0)).setVisibility(View.VISIBLE);

    }

    /**
     * Each button gets the shared CAUtility.mTouchListener for touch handling as well as its click
     * action. Must run after onCreate has assigned drawingView and plateContainer, since the click
     * handlers use them.
     */
    public final void initButtonListeners() {
        findViewById(R.id.undoButton).setOnTouchListener(CAUtility.mTouchListener);
        findViewById(R.id.redoButton).setOnTouchListener(CAUtility.mTouchListener);
        findViewById(R.id.backButton).setOnTouchListener(CAUtility.mTouchListener);
        findViewById(R.id.saveButton).setOnTouchListener(CAUtility.mTouchListener);

        findViewById(R.id.draw_btn).setOnTouchListener(CAUtility.mTouchListener);
        findViewById(R.id.highlight_btn).setOnTouchListener(CAUtility.mTouchListener);
        findViewById(R.id.erase_btn).setOnTouchListener(CAUtility.mTouchListener);

        findViewById(R.id.backButton).setOnTouchListener(CAUtility.mTouchListener);

        findViewById(R.id.settingButton).setOnTouchListener(CAUtility.mTouchListener);


        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });

        findViewById(R.id.undoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawingView.undo();
            }
        });
        findViewById(R.id.redoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawingView.redo();
            }
        });
        findViewById(R.id.settingButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);

            }
        });

        findViewById(R.id.highlight_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlight strokes use alpha 100, where plain drawing uses 255. paintClicked
                // keeps the same split while highlightMode is true.
                drawingView.setAlpha(100);
                highlightMode = true;
                ((ImageView) findViewById(R.id.draw_btn)).setColorFilter(Color.parseColor("#cccccc"));
                ((ImageView) findViewById(R.id.erase_btn)).setColorFilter(Color.parseColor("#cccccc"));
                ((ImageView) findViewById(R.id.highlight_btn)).setColorFilter(Color.parseColor("#49C9AF"));

                // The same button both opens and closes the plate container, depending on its
                // current visibility.
                if (plateContainer.getVisibility() == View.GONE)
                    showPlateConatiner();
                else
                    hidePlateConatiner();

            }
        });

        findViewById(R.id.draw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightMode = false;
                // Resets the alpha that highlight mode lowered, so later strokes are opaque again.
                drawingView.setAlpha(255);

                ((ImageView) findViewById(R.id.draw_btn)).setColorFilter(Color.parseColor("#49C9AF"));
                ((ImageView) findViewById(R.id.erase_btn)).setColorFilter(Color.parseColor("#cccccc"));
                ((ImageView) findViewById(R.id.highlight_btn)).setColorFilter(Color.parseColor("#cccccc"));

                if (plateContainer.getVisibility() == View.GONE)
                    showPlateConatiner();
                else
                    hidePlateConatiner();

            }
        });

        findViewById(R.id.erase_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightMode = false;
                ((ImageView) findViewById(R.id.draw_btn)).setColorFilter(Color.parseColor("#cccccc"));
                ((ImageView) findViewById(R.id.erase_btn)).setColorFilter(Color.parseColor("#49C9AF"));
                ((ImageView) findViewById(R.id.highlight_btn)).setColorFilter(Color.parseColor("#cccccc"));


                // Erasing paints white at full alpha with the medium brush. Unlike draw and
                // highlight, this button does not toggle the plate container.
                drawingView.setColor("#ffffff");
                drawingView.setAlpha(255);
                drawingView.setBrushSize(mediumBrushSize);

            }
        });

    }

    /**
     * An enabled button shows at 0.87 alpha and a disabled one is dimmed to 0.5. setEnabled stops
     * clicks on the disabled button, so undo cannot run.
     */
    public void toggleUndo(boolean enable) {
        if(enable){
            findViewById(R.id.undoButton).setAlpha(0.87f);
        }else{
            findViewById(R.id.undoButton).setAlpha(0.5f);
        }
        findViewById(R.id.undoButton).setEnabled(enable);
    }

    public void toggleRedo(boolean enable){
        if(enable){
            findViewById(R.id.redoButton).setAlpha(0.87f);
        }else{
            findViewById(R.id.redoButton).setAlpha(0.5f);
        }
        findViewById(R.id.redoButton).setEnabled(enable);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in two stages: the first press closes an open plate, and a later press
        // saves the bitmap and opens the exit dialog.
        if (plateContainer.getVisibility() == View.VISIBLE)
            hidePlateConatiner();
        else {
            // The bitmap is saved before the dialog appears. If the user then chooses discard,
            // deleteDrawing is called.
            drawingView.saveBitmap();
            showExitConfirmation();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing);
        drawingView = (DrawingView) findViewById(R.id.drawing);
        bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
        plateContainer = (LinearLayout) findViewById(R.id.plateContainer);
        colorPlate = (LinearLayout) findViewById(R.id.colorPlate);
        brushPlate = (LinearLayout) findViewById(R.id.brushPlate);


        // Integer resources are widened to float because DrawingView takes float brush sizes.
        smallBrushSize = getResources().getInteger(R.integer.small_size);
        mediumBrushSize = getResources().getInteger(R.integer.medium_size);
        largeBrushSize = getResources().getInteger(R.integer.large_size);
        drawingView.setBrushSize(mediumBrushSize);
        // The color string is in ARGB hex form, the same form paintClicked passes on from swatch
        // tags.
        drawingView.setColor("#FFFE5C57");

        // Runs before the optional image load below, so a loaded image is applied after this reset
        // and not cleared by it.
        drawingView.deleteDrawing();

        if(getIntent().hasExtra("image")){
            // The systemTime extra becomes Glide's cache signature. A new value forces a fresh
            // decode even when the image path is unchanged, instead of reusing a cached bitmap.
            if(getIntent().hasExtra("systemTime")){
                Glide.with(this)
                        .asBitmap()
                        .load(getIntent().getStringExtra("image"))
                        .apply(RequestOptions.signatureOf(new ObjectKey(getIntent().getStringExtra("systemTime"))))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // A null resource leaves the blank canvas as it is. The load is
                                // asynchronous, so the image appears only after onCreate has
                                // returned.
                                if(resource != null) {
                                    // A mutable copy of the loaded bitmap becomes the canvas, and
                                    // another copy is pushed as the first undo state. stateIndex 1
                                    // marks that one state exists.
                                    drawingView.canvasBitmap = resource.copy(resource.getConfig(), true);
                                    drawingView.drawCanvas = new Canvas(drawingView.canvasBitmap);
                                    drawingView.invalidate();
                                    drawingView.bitmapArrayList.add(drawingView.canvasBitmap.copy(drawingView.canvasBitmap.getConfig(), true));
                                    drawingView.stateIndex = 1;
                                }
                            }
                        });
            }else {
                // With no signature, Glide may serve a cached bitmap for the same path.
                Glide.with(this)
                        .asBitmap()
                        .load(getIntent().getStringExtra("image"))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if(resource != null) {
                                    drawingView.canvasBitmap = resource.copy(resource.getConfig(), true);
                                    drawingView.drawCanvas = new Canvas(drawingView.canvasBitmap);
                                    drawingView.invalidate();
                                    drawingView.bitmapArrayList.add(drawingView.canvasBitmap.copy(drawingView.canvasBitmap.getConfig(), true));
                                    drawingView.stateIndex = 1;
                                }
                            }
                        });
            }
        }

        // Listeners are attached last, after every view field above has been assigned.
        initButtonListeners();
    }

    public void paintClicked(View view) {
        //use chosen color
        drawingView.setErase(false);
        // Restores the size last chosen in brushChoose. For example, after the eraser sets the
        // medium size, tapping a color brings back a chosen size of 20.0.
        drawingView.setBrushSize(drawingView.getLastBrushSize());
        ImageButton imgView = (ImageButton) view;
        // The tag holds the color string passed straight to setColor, for example "#FFFE5C57".
        String color = view.getTag().toString();
        drawingView.setColor(color);
        if (highlightMode)
            drawingView.setAlpha(100);
        else
            drawingView.setAlpha(255);

        // Every swatch container is reset to scale 1.0, then only the tapped swatch's parent is
        // enlarged to 1.2 to mark the selection. The parent must be a RelativeLayout.
        for (int i = 0; i < colorPlate.getChildCount(); i++) {
            ((RelativeLayout) colorPlate.getChildAt(i)).setScaleX(1.0f);
            ((RelativeLayout) colorPlate.getChildAt(i)).setScaleY(1.0f);
        }

        ((RelativeLayout) view.getParent()).setScaleX(1.2f);
        ((RelativeLayout) view.getParent()).setScaleY(1.2f);

    }

    /**
     * Writes the bitmap, then returns a URI for Drawing/image.png under the app's files directory
     * with RESULT_OK. It then finishes with a slide transition.
     */
    public void saveImage() {
        drawingView.saveBitmap();
        Intent intent = new Intent();
        intent.setData(Uri.parse(this.getFilesDir().getPath() + "/Drawing/" + "image.png"));
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);

    }

    public void showPopupMenu(View view) {
        final PopupMenu popupMenu = new PopupMenu(DrawingActivity.this, view);
        popupMenu.inflate(R.menu.drawing_option_menu);
        // mutate gives each item's icon drawable its own state, so changes to it do not affect
        // other users of the same resource.
        for (int i = 0; i < popupMenu.getMenu().size(); i++)
            popupMenu.getMenu().getItem(i).getIcon().mutate();

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                popupMenu.dismiss();
                // The save item reuses the save button's id, so both save paths call saveImage.
                // The reset item calls startNew on the view.
                switch (item.getItemId()) {
                    case R.id.saveButton:
                        saveImage();
                        break;

                    case R.id.resetButton:
                        drawingView.startNew();
                        break;
                }

                return false;
            }
        });

        popupMenu.show();
    }


    /**
     * Only acts when the plate is hidden. The bottom bar slides up from 112 dp below its resting
     * place over 200 ms. 112 dp becomes pixels through the density; at density 2.0 that is 224 px.
     * The container is shown at once, and the end listener clears the animation from the bar.
     */
    public void showPlateConatiner() {
        if (plateContainer.getVisibility() == View.GONE) {
            TranslateAnimation animation = new TranslateAnim(0, 0, (int) (112 * CAUtility.getDensity(getApplicationContext())), 0);
            animation.setDuration(200);
            animation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomBar.clearAnimation();
                    plateContainer.setVisibility(View.VISIBLE);
                }
            });
            bottomBar.startAnimation(animation);
            plateContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bar slides down 112 dp over 200 ms. The container stays visible during the slide and
     * becomes GONE only in onAnimationEnd.
     */
    public void hidePlateConatiner() {
        if (plateContainer.getVisibility() == View.VISIBLE) {
            TranslateAnim animation = new TranslateAnim(0, 0, 0,
                    (int) (112 * CAUtility.getDensity(getApplicationContext())));
            animation.setDuration(200);
            animation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomBar.clearAnimation();
                    plateContainer.setVisibility(View.GONE);
                }
            });
            bottomBar.startAnimation(animation);
            plateContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the dialog from a custom layout. A touch outside or the close view dismisses it and
     * the user stays on the screen. The positive button saves the drawing and returns it to the
     * caller. The negative button deletes the drawing and finishes without setting a result.
     */
    public final void showExitConfirmation(){
        AlertDialog.Builder builder = new AlertDialog.Builder(DrawingActivity.this);
        builder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View libraryDialogView = inflater.inflate(R.layout.alert_dialog_drawing_confirmation,null);
        final TextView positiveButton = (TextView) libraryDialogView.findViewById(R.id.positiveButton);
        final TextView negativeButton = (TextView) libraryDialogView.findViewById(R.id.negativeButton);
        final TextView titleText = (TextView) libraryDialogView.findViewById(R.id.titleText);
        builder.setView(libraryDialogView);
        final AlertDialog dialog = builder.create();
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
                if(KeyEvent.KEYCODE_BACK == event.getKeyCode()){
                    dialog.dismiss();
                }
                return true;
            }
        });
        dialog.setCanceledOnTouchOutside(true);

        libraryDialogView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveImage();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawing is deleted before finish, so a discarded drawing is not kept.
                drawingView.deleteDrawing();
                dialog.dismiss();
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        dialog.show();
    }

}
