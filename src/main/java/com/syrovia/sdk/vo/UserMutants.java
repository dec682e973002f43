/*
 * A User subtype that declares nothing beyond its own serialVersionUID.
 */
package com.syrovia.sdk.vo;

public class UserMutants extends User {

	private static final long serialVersionUID = 4985366929684873783L;
	
}
