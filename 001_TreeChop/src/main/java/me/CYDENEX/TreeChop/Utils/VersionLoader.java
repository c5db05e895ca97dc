package me.CYDENEX.TreeChop.Utils;

public class VersionLoader {
	
	/**
	 * Gives the Utils_ for the running server; the sets come from its tags, so one fits all.
	 */
	public static Utils_ loader() {
		return new Utils_();}
}
