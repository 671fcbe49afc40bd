/*
 * Declares Action, an enum with the single value auth.
 */
package com.dl.freeappwin;

public class Constants {

	public enum Action {
		auth
	}
}
