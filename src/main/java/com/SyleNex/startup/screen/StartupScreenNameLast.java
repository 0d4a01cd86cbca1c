package com.SyleNex.startup.screen;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * All state lives in public fields and can be changed from outside this class. The class also
 * implements AdapterView.OnItemSelectedListener.
 */
public class StartupScreenNameLast extends CAFragmentActivity implements AdapterView.OnItemSelectedListener{

    public AvatarGenderImageAdapter avatarGenderAdapter;
    public ImageGenderSelectedAdapter genderSelectedAdapter;
    public Bitmap avatarBitmap;
    public RelativeLayout contentLayout;
    public ReasonAdapter reasonAdapter;
    public ListView countryListView;
    public EditText nameInput;
    public LinearLayout footerLayout;
    public int[][] avatarOptions;
    public RelativeLayout overlayLayout;
    public boolean isPhoneVerified;
    public Button confirmButton;
    public TextView contentText;
    public Defaults defaults;
    public FirebaseAnalytics firebaseAnalytics;
    public String userType;
    public String initialUtmSource;
    public HashMap<String,String> eventParams;
    public String countryCode;
    public EditText emailEditText;
    public FirebaseAuth firebaseAuth;
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public ViewFlipper viewFlipper;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    public TextView headerText;
    public RelativeLayout avatarLayout;
    public LinearLayout footerView;
    public String fullPhoneNumber;
    public Button backButton;
    public TextView headerText2;
    public Button backButton2;
    public TextView errorText;
    public Button continueButton;
    public List<HashMap<String, String>> countryCodes;
    public Button skipButton;
    public Button option3Button;
    public Button option4Button;
    public Button option5Button;
    public GoogleApiClient googleApiClient;
    public int[][] avatarValues;
    public GridView avatarGrid;
    public int[][] abTestAvatarOptions;
    public LinearLayout collegeOptionLayout;
    public int [][] centerPositions;
    public EditText nameEditText;
    public LinearLayout languageLayout;
    public Timer resendTimer;
    public LinearLayout goalLayout;
    public Button actionButton;
    public LinearLayout contentLayout2;
    public Button actionButton2;
    public LinearLayout avatarPickerLayout;
    public boolean isOtpSent;
    public LinearLayout languageOptionLayout;
    public Animation animation;
    public UrlFetchTask loadTask;
    public ImageAdapter imageAdapter;
    public float touchStartX = 0;
    public float scaleFactor = 0f;
    public int currentIndex = 0;
    public int defaultAvatarRes = com.helloenglish.ielts.R.drawable.avatar_myfl;
    public boolean canProceed=true;

    /**
     * These three arrays are read in parallel. The same index in each gives the text resource,
     * icon and plain label of one reason, six in all. Adding, removing or reordering an entry in
     * one array without the others pairs a reason with the wrong icon or label.
     */
    public int[] languageTextIds = {
            com.helloenglish.ielts.R.string.better_job_langauge,
            com.helloenglish.ielts.R.string.for_exam_langauge,
            com.helloenglish.ielts.R.string.for_travel_abroad,
            com.helloenglish.ielts.R.string.for_kids_langauge,
            com.helloenglish.ielts.R.string.for_social_lifestyle,
            com.helloenglish.ielts.R.string.for_enjoy_english_media
    };
    /**
     * Icon for the reason at the same index in languageTextIds. Keep both arrays the same length.
     */
    public int[] languageIconIds = {
            com.helloenglish.ielts.R.drawable.ic_business_center_black_24dp,
            com.helloenglish.ielts.R.drawable.ic_description_black_24dp,
            com.helloenglish.ielts.R.drawable.ic_directions_boat_black_24dp,
            com.helloenglish.ielts.R.drawable.ic_class_black_24dp,
            com.helloenglish.ielts.R.drawable.ic_local_mall_black_24dp,
            com.helloenglish.ielts.R.drawable.ic_movie_black_24dp
    };
    /**
     * Plain label for the reason at the same index in the two arrays above.
     */
    public String [] languageLabels ={
            "For a better job",
            "For competitive exams",
            "To travel abroad",
            "To teach my children",
            "For a better social life",
            "To enjoy English movies"
    };

    public ArrayList<Integer> selectedReasons = new ArrayList<>();

    public boolean isVerifying = false;
    public String countryCodeText="",pendingGenderText="";
    public boolean isPhoneVerifiedFlag=false,isOtpSentFlag=false;

    /**
     * Starts at -1, which matches no array or list position.
     */
    public int selectedPositionIndex=-1;
    public int defaultAvatarResId= com.helloenglish.ielts.R.drawable.avatar_m_school;

    /**
     * One click handler shared by several buttons. It tells them apart by matching the clicked
     * view against the buttons the helpers return.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are compared with == by reference, not by id. A click from any other view
            // using this listener falls through both branches and does nothing.
            if (v == getBackButton(StartupScreenNameLast.this)) {
                refreshLayout(StartupScreenNameLast.this);
            }else if (v == getSkipButton(StartupScreenNameLast.this)) {
                resetPhoneScreen(StartupScreenNameLast.this);
            }
        }
    };

}
