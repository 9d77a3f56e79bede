// Stand-in for the outside library org.cny.awf: the base Activity of the IM and exam screens.
package org.cny.awf.base;

import android.app.Activity;

public class BaseAty extends Activity {
}
