// Stand-in for the outside library UMeng feedback: its image helper base class (obfuscated name "b"), subclassed by the app.
package com.umeng.fb.image;

public class b {
}
