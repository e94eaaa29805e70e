/*
 * Stand-in for the multipart upload stack that the app's Volley build shipped and no registry serves.
 * The body is built by MultiPartStringRequest, so the plain HurlStack sends it as it is.
 */
package com.android.volley.upload;

import com.android.volley.toolbox.HurlStack;

public class MultiPartStack extends HurlStack {
}
