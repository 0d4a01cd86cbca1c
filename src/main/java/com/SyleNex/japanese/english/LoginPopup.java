package com.SyleNex.japanese.english;

import com.SyleNex.login.LoginHome;

/**
 * The login offered to a guest ("GCM" login type) who taps refresh on the rank banner; it is the
 * app's login screen.
 */
public class LoginPopup extends LoginHome {
}
