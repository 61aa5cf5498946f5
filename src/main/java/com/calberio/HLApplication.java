/*
 * Application subclass that adds nothing to android.app.Application.
 */
package com.calberio;

import android.app.Application;

public class HLApplication extends Application {
}
