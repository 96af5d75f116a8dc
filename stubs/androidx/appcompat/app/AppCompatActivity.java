/*
 * Stand-in for androidx.appcompat's AppCompatActivity. The real library comes only as an AAR whose
 * resources Debian's aapt cannot link, and the test app uses nothing of it but the base class: this
 * is a plain Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
