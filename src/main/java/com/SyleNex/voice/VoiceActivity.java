/*
 * An empty activity class that adds nothing to the CAActivity it extends.
 */
package com.SyleNex.voice;

import com.SyleNex.app.CAActivity;

public class VoiceActivity extends CAActivity {
}
