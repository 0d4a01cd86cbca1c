/*
 * Presents the certified test that comes with Pro and, when its button is pressed, opens
 * StartTestActivity flagged as a certified test.
 */
package com.SyleNex.proMode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.SyleNex.app.CAActivity;
import com.SyleNex.settings.test.StartTestActivity;
import com.helloenglish.ielts.R;

/** The certified test that comes with Pro: what it is, and the button that starts it. */
public class ProCertifiedTestIntermidiateScreen extends CAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_certified_test_intermediate);
        findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProCertifiedTestIntermidiateScreen.this, StartTestActivity.class);
                // isCertifiedTest tells the test screen which kind of test to run.
                intent.putExtra("isCertifiedTest", true);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                // Finishing here means Back from the test skips this intro and returns to the
                // screen before it.
                finish();
            }
        });
    }
}
