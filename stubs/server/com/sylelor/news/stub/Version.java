/*
 * Stand-in for the app's backend, which can't be had: the answer of its version server
 * (GET /version and /version_test). Tests change the public fields.
 */
package com.sylelor.news.stub;

import java.util.ArrayList;
import java.util.List;

public class Version {
	public int status = 200;
	/** base addresses the app picks from; ApiServer.start sets it to [domain()] */
	public List<String> domain = new ArrayList<String>();
	/** type 0 notice, 1 optional update, 2 forced update; downlink is set by ApiServer.start */
	public String msg = "", major = "1", minor = "0", min_major = "1", min_minor = "0", type = "0", info = "",
			url = "", downlink = "";
}
