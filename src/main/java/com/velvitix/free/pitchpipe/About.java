/*
 * About screen, opened from the main screen's menu: the help screen's layout with the about page.
 */
package com.velvitix.free.pitchpipe;

public class About extends help {

	public About() {
		mPage = "about.html";
	}
}
