/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which the registries reached here do not
 * serve: a plain Activity with no members of its own, since the app calls none.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
