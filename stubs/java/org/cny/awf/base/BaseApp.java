// Stand-in for the outside library org.cny.awf: the base Application of the apps.
package org.cny.awf.base;

import android.app.Application;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseApp extends Application {
	protected static final Logger L = LoggerFactory.getLogger(BaseApp.class);
}
