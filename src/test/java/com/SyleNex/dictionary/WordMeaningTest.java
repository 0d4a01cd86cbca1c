package com.SyleNex.dictionary;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import backend.Backend;

import com.SyleNex.practice.articemeaning.DetailedWordMeaning;
import com.helloenglish.ielts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DI-02: the full meaning of a tapped word: its translation, definition and examples from the server. */
@RunWith(RobolectricTestRunner.class)
public class WordMeaningTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = DictionaryTestBackend.start();
    }

    @After
    public void stopBackend() {
        DictionaryTestBackend.stop(backend);
    }

    @Test
    public void aWordsMeaningIsShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, DetailedWordMeaning.class).putExtra("word", "apple").putExtra("meaning", "सेब");
        final DetailedWordMeaning activity = Robolectric.buildActivity(DetailedWordMeaning.class, intent).setup().get();
        DictionaryTestBackend.waitFor(() -> activity.definitionLayout.getChildCount() > 0);

        assertEquals("सेब", ((TextView) activity.translationLayout.getChildAt(2).findViewById(R.id.word)).getText().toString());
        assertEquals("Examples", ((TextView) activity.exampleLayout.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }
}
