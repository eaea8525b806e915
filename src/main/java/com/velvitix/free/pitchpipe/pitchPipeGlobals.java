/*
 * Fixed flags; FreeVersion decides whether the main activity loads its banner ad.
 */
package com.velvitix.free.pitchpipe;

public interface pitchPipeGlobals {

	final boolean FreeVersion = true;
	final boolean debug = false;
	
}
